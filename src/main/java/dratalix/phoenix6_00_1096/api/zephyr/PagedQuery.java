/*
 * Turns a query block into the request URIs for a REST table, then rebuilds one of those URIs,
 * with paging and length limits, each time a page is requested. initialize must run first. It
 * resolves the endpoint, maps the columns, fills parameter templates from the query's values and
 * the session defaults, and stores the resulting URI list in parts with position set to 0. next
 * moves position through that list. buildRequest copies the URI at position, adds paging and count
 * parameters, lets the driver adjust it, and then trims or rejects it by URL length.
 */
package dratalix.phoenix6_00_1096.api.zephyr;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ColumnMapping;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.Pageable;
import dratalix.phoenix6_00_1096.api.ParameterizedUri;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.Table;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.query.Expression;
import dratalix.phoenix6_00_1096.api.query.QueryBlock;
import dratalix.phoenix6_00_1096.api.zephyr.type.TypeConverter;

public class PagedQuery extends ColumnMapping {    
    private final ErrorFactory errorFactory;
    private int fetchSize;
    /**
     * Key text of the table's field-list parameter, or null for the root resource; buildRequest
     * takes the page parameter's key from it when shortening a URL.
     */
    private String pageParamKey;
    private final ParameterizedUri fixedResult;
    /**
     * Text of the shared parent template, kept only when the table has no CSV headers.
     */
    private String rootValue = null;
    /** The next-page token of the last response, or null when it named none. */
    private String nextLink = null;
    
    /**
     * The mapped table cast to TableMetadata; getTable returns the same object.
     */
    public TableMetadata getSpec() {
    	return (TableMetadata)super.getTable();
    }
    
	public PagedQuery(QueryBlock query, RestSession context, ErrorFactory errorFactory) {
		super(query, context);
		this.errorFactory = errorFactory;
		fixedResult = null;
	}
	
	/**
	 * @return the fetchSize
	 */
	public int getFetchSize() {
		return fetchSize;
	}	
	
	@Override
	protected void initialize(RestSession session) {
		TableMetadata table = getSpec();
		// Candidate endpoints; when there are none, the URI is only the driver's base URI.
		EndpointSpec rowSpecs[] = table.getRows();
		_values = new HashMap<ColumnMetadata, Object>();
		StringBuilder fixedURI = new StringBuilder();
		fetchSize = ((RestConnection)session).getFetchSize();
		DriverBase driver = ((RestConnection)session).getProtocol();
		if(driver.getBaseUri()!=null)
			fixedURI.append(driver.getBaseUri());
		// Falls back to the session's recorder when no resolver was set.
		if(resolver == null) resolver = session.getRecorder();
		Expression filter = query.getFilter();
	    _values.clear();
	    identity = false;
		if((rowSpecs != null) && (rowSpecs.length > 0)) {			
			// Picks one endpoint for this query; its URI is appended to the base, and its alias
			// and identity flag steer the rest of the setup.
			EndpointSpec rowSpec =  resolver.resolveFirst(session, query, _values, rowSpecs, true);
			fixedURI.append(rowSpec.uri());
			sqlText = rowSpec.getAlias();
			identity = rowSpec.isIdentity();
		}
		
		// Collects the columns whose definition reports isMandatory; an entry is removed when a
		// template is filled from that column's value, and the rest are later looked up among the
		// session's default options.
		Set<ColumnMetadata> optionals = new HashSet<ColumnMetadata>();
		for(ColumnMetadata cmd : query.getColumns().getColumns()) {

			if(((ZephyrColumn)cmd.getDefinition()).isMandatory() 
				){
				optionals.add(cmd);
			}
		}

		ParameterizedUri uri = new ParameterizedUri(fixedURI);
		Map<String, TemplatedValue> values = new LinkedHashMap<String, TemplatedValue>();
		TemplatedValue parent = null;
		
		//the root resource '/' becomes the relative '.'
		if("/".equals(sqlText)) {
			sqlText = ".";
			pageParamKey = null;
		} else {
			pageParamKey = table.getFieldList();
			if(pageParamKey != null) {
    			parent    = new TemplatedValue(table.getFieldList());
	    		values.put(parent.name(), parent);
			}
		}
		
		int n = query.getColumnCount();
		for(int i = 0; i < n ; i++) {
			ColumnMetadata cmd = query.getColumn(i);
			ZephyrColumn def = (ZephyrColumn)cmd.getDefinition();
			
			TemplatedValue templatedValue = null;
			// By default a column's path joins the shared parent template; a column with its own
			// parameter name gets a template of its own instead, created once and then shared by
			// every column using that name.
			templatedValue = parent;
			if(def.getParameterName() != null) {
				templatedValue = values.get(def.getParameterName());
				if(templatedValue==null) {
					templatedValue = new TemplatedValue(cmd);
					values.put(templatedValue.name(), templatedValue);
				}
			}
			
			//append the column path to its parameter template
			if(templatedValue!=null)
				templatedValue.append(def.getSourcePath());
			
			// The row-id, delete-flag and timestamp columns each record two indexes: the mapped
			// slot in mappedCount and the query ordinal in i.
			if(def.isRowId()) {
				pkIndex = mappedCount;
				fkIndex = i;
			}
			if(def.isDeleteFlag()) {
				nameIndex = mappedCount;
				typeIndex = i;
			}
			
			if(def.isTimestamp()) {
				lengthIndex = mappedCount;
				scaleIndex = i;
			}			
			columnIndexes[i] = mappedCount;

			columns[mappedCount++] = cmd;
		}

		//keep the parent value unless the table has CSV headers
		if(!table.isCsvHeaders() && parent !=null) {
			rootValue = parent.value();
		}

		//build URI query parameters
        
		Iterator<Entry<String, TemplatedValue>> qit = values.entrySet().iterator();
        while(qit.hasNext()) {
        	Entry<String, TemplatedValue> mapEntry = qit.next();
        	//fill in the templates
            if(mapEntry.getValue().isEmpty())
                continue;
            String templatedText = mapEntry.getValue().toString();
            ColumnMetadata owner = mapEntry.getValue().getOwner();
            // A template with a "{}" placeholder is skipped when its owning column has no value;
            // otherwise the placeholder takes the converted text, so "id={}" with value 7 becomes
            // "id=7".
            if(templatedText.contains("{}") && owner!=null) {
            	//replace the placeholder by the converted value
           		if(!_values.containsKey(owner))
           			continue;
           		optionals.remove(owner);
           		ZephyrColumn zc=(ZephyrColumn) owner.getDefinition();
           		Object converted=((TypeConverter)zc.getZephyrType()).toText(_values.get(owner), (Column) zc, session);
           		templatedText = templatedText.replace("{}", converted.toString());
            }	
            uri.setParameter(mapEntry.getKey(), templatedText);
        }
        
        Map<String,String> defaults = session.getDefaultQueryOptions();
        if(defaults!=null) {
        	//check if some missing but mandatory fields have default options
          	Iterator<ColumnMetadata> dit = optionals.iterator();
        	while(dit.hasNext()) {
        		ColumnMetadata missing = dit.next();
        		// Defaults are keyed by the column's compact path; a column with no entry adds no
        		// parameter.
        		String filledTemplate = defaults.get(missing.getDefinition().getPath().formatCompact());
        		if(filledTemplate==null)
        			continue;
        		TemplatedValue value = new TemplatedValue(missing);
        		value.append(filledTemplate);
        		uri.setParameter(value.name(), value.toString());
        	}
        }
        // Filters are expanded only for non-identity endpoints; if no expander is available, the
        // URI is used as it stands.
        if(filter!=null && !identity) {
	        ParameterExpander expander = (ParameterExpander) context.createQueryVisitor(session);
	        
	        if(expander==null) {
	            parts = new LinkedList<ParameterizedUri>();
	            parts.add(uri);
	        } else
				parts = expander.expand(uri, this, filter);
        } else {
            parts = new LinkedList<ParameterizedUri>();
            // Any '{' left in the URI means a template was never filled, so the query is rejected
            // here rather than sent.
            if(uri.toString().indexOf('{')!=-1)
            	throw session.getErrorFactory().unresolvedParameters(query.getColumns().getSpec(), rowSpecs);
        	parts.add(uri);
        }
		position = 0;
	}	

	/**
	 * Finds the first mapped column whose source path equals columnName and sets its columnIndexes
	 * entry to -1; an unknown name changes nothing.
	 */
	public void disableColumn(String columnName) {
		int index=-1;
		for(int i=0;i<mappedCount && index==-1;i++)
			if(((ZephyrColumn)columns[i].getDefinition()).getSourcePath().equals(columnName)) {
				index=i;
				break;
			}
		if(index==-1)
			return;
		columnIndexes[index] = -1;
	}
	
	/**
	 * Advances to the next URI part; returns false once all parts from initialize are used.
	 */
	public boolean next() {
        return ++position < parts.size();		
	}

	public ParameterizedUri buildRequest(DriverBase driver, Pageable pageable) {		
        if(fixedResult!=null)
            return fixedResult;
        ZephyrDriver zprdriver = (ZephyrDriver)context;
		//create the URI with a given page configuration
		ParameterizedUri uri = new ParameterizedUri(parts.get(position));
		
		if(identity) {
			if(driver!=null)
				driver.onExecute(uri, null, this);
		} else {
			// Paging parameters are added only when the table's level is above 0. A row parameter
			// takes precedence: its value is offset plus the driver's getMaxColumnNameLength, so
			// offset 40 with 5 sends "45". Without a row parameter, a start parameter gets the row
			// total plus getMaxTableNameLength.
			if(getSpec().getLevel()>0) {
				String rowKey=getSpec().getPagingRowsParam();
				String nbrKey=getSpec().getPagingNumberParam();
		
				if(rowKey!=null) {
					int prefetch=zprdriver.getMaxColumnNameLength();
					uri.setParameter(rowKey, Long.toString(pageable.offset()+prefetch));
					if(nbrKey!=null)
						uri.setParameter(nbrKey, Integer.toString(pageable.count()));
				} else {
					String setKey=getSpec().getPagingStartParam();
					if(setKey!=null) {
						int prefetch=zprdriver.getMaxTableNameLength();
						uri.setParameter(setKey, Long.toString(pageable.getRowTotal()+prefetch));
					}
					if(nbrKey!=null)
						uri.setParameter(nbrKey, Integer.toString(pageable.count()));
				}
			}
			
			String countKey=getSpec().getPagingTotalParam();
			if(countKey!=null) {
				// The total-count parameter is sent with this mapping's alias as its value.
				uri.setParameter(countKey, alias);
			}
			
			if(driver!=null)
				driver.onExecute(uri, pageable, this);
		}
		
		//limit URL length
		String url = uri.toString();
		int maxUrlLength=zprdriver.getMaxUrlLength();
		int maxParamLength=zprdriver.getMaxParamCount();
        // When the driver reports empty fields, the page parameter is the first thing dropped. It
        // is dropped if its value exceeds a positive maxParamLength, or if the whole URL still
        // exceeds maxUrlLength; the URL is rebuilt after each removal.
        if(pageParamKey != null && zprdriver.isEmptyFields()) {
            //first try the value of the page parameter
        	String pageKey=StringUtils.getToken((CharSequence)pageParamKey, 0, '=');
        	String pageText=uri.getParameter(pageKey);
        	if(pageText!=null) {
                //this parameter is optional, may be cut
            	if(maxParamLength>0 && pageText.length()>maxParamLength) {
            		//first check the value itself
            		uri.setParameter(pageKey, null);
            		url = uri.toString();
            	}
            	if(url.length()>maxUrlLength) {
            		//second check the url length
            		uri.setParameter(pageKey, null);
            		url = uri.toString();
            	}
        	}
        }
        // If the URL is still too long after trimming, an error is raised rather than a truncated
        // request being sent.
        if(url.length()>maxUrlLength) {
        	throw errorFactory.urlTooLong(maxUrlLength);
        } 
		return uri;
	}

	public String getRootValue() {
		return rootValue;
	}	

	/**
	 * Stores the next-page token from the latest response; null means no further token.
	 */
	public void setNextToken(String token) {
		this.nextLink = token;
	}

	public String getNextLink() {
		return nextLink;
	}
	
	@Override
	public Table getTable() {
		return getSpec();
	}
	
}
