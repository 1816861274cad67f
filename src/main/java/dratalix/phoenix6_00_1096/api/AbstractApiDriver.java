package dratalix.phoenix6_00_1096.api;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.ClassNames;
import dratalix.phoenix6_00_1096.api.core.ActionRule;
import dratalix.phoenix6_00_1096.api.core.ApiResponse;
import dratalix.phoenix6_00_1096.api.core.ConnectionContext;
import dratalix.phoenix6_00_1096.api.core.FetchStatus;
import dratalix.phoenix6_00_1096.api.core.PagingInfo;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.ResponseFormat;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.io.AbstractColumnSet;
import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.io.AbstractReader;
import dratalix.phoenix6_00_1096.api.io.Adapter;
import dratalix.phoenix6_00_1096.api.io.ConnectionFactory;
import dratalix.phoenix6_00_1096.api.metadata.Entity;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.api.metadata.MetaMapBuilder;
import dratalix.phoenix6_00_1096.api.metadata.NativeMetaDatabase;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.query.QueryVisitor;
import dratalix.phoenix6_00_1096.api.type.TypeInfoList;
import dratalix.phoenix6_00_1096.sql.SqlException;
import dratalix.phoenix6_00_1096.sql.persist.HsqlProperties;
import dratalix.util6_00_000303.BoolUtil;

/**
 * The superclass for drivers that deal with REST services
 */
public abstract class AbstractApiDriver extends ConnectionFactory {
	
	private final Map<String, ConnectionProperties> propertyCache = new HashMap<String, ConnectionProperties>();
	private final Map<String, ConnectionProperties> defaultPropertyCache = new HashMap<String, ConnectionProperties>();
	private final String connectionUrl;
	private final String buildNumber;
	private final String version;
	private Boolean isReadOnly = null;


	
	public AbstractApiDriver(String connectionUrl) {
		this.connectionUrl = connectionUrl;
		buildNumber = PhoenixDriver.getBuildNumber(connectionUrl);
		String version = null;
		// A failed lookup is ignored, which leaves the driver version null. The finally block
		// assigns the final field on both paths.
		try {
			BaseConnection conn = ClassNames.getConnection(connectionUrl);
			try {
				version = ClassNames.metaDataProvider.getMetaData(conn, null)
									   .getDriverVersion();
			} finally {
				conn.close();
			}
		} catch (SQLException sqe) {
			// ignore
		} finally {
			this.version = version;
		}

	}
	
	public abstract RestSession newStatement(Adapter adapter, ConnectionProperties properties, ConnectionProperties ifNullProperties, MetaContext storedMetaData);
	
	private ConnectionProperties loadProperty(String metadataSchema) { return MetaContext.getPropertyProvider(getUrl()).getProperty(this, metadataSchema); }
	private ConnectionProperties loadPropertyAlt(String metadataSchema) { return MetaContext.getPropertyDefinitions(getUrl()).loadProperties(this, metadataSchema); }
	
	@Override
	public abstract NativeMetaDatabase describeSchema(MetaContext storedMetaData, ConnectionProperties dbMetaprops);

	@Override
	public MetaMapBuilder getDatabaseInfo() {
		return new MetaMapBuilder(this);
	}
	
	public AbstractColumnSet createTable(Entity entity) {
		throw ErrorFactory.notSupported("CREATE TABLE");
	}

	public AbstractReader createColumn() {
		throw ErrorFactory.notSupported("CREATE COLUMN");
	}

	public QueryVisitor createQueryVisitor(RestSession stmt) {
		return null;
	}
	
	@Override
	public boolean isSupportsScroll() {
		return true;
	}
	
	public RequestPool createHelper() {
		return null;
	}

	/**
	 * The key the driver is registered under, which names its catalog.
	 */
	public String getCatalog() {
		return getUrl();
	}

	public TypeInfoList<?> getTypeInfoList() {
		return getTypes();
	}

	/**
	 * Whether only objects not mapped by a schema table are mapped on their own. Objects read back
	 * from a map or kept over a refresh are not new, so they are not mapped a second time.
	 */
	public boolean mapsOnlyNew() {
		return true;
	}

	/**
	 * The name of a table that holds an object's core fields; none by default.
	 */
	public String getCoreTableName() {
		return "";
	}

	/**
	 * This is final, so subclasses change the behaviour by overriding createTable. By default that
	 * throws.
	 */
	@Override
	public final AbstractColumnSet buildQuery(Entity entity) {
		return createTable(entity);
	}

	
	@Override
	public final AbstractReader openConnection() {
		return createColumn();
	}


		
	@Override
	public final synchronized ConnectionProperties getSettings(String metadataSchema) {
		// A null schema is cached under the null key, but it is loaded as "".
		ConnectionProperties props = defaultPropertyCache.get(metadataSchema);
		if (null == props) {
			props = loadProperty(metadataSchema == null ? "" : metadataSchema);
			defaultPropertyCache.put(metadataSchema, props);
		}
		return props;
	}
	
	@Override
	public final synchronized ConnectionProperties getOption(String metadataSchema) {
		// Here null is turned into "" before the lookup, so null and "" share one entry.
		if (null == metadataSchema) {
			metadataSchema = "";
		}
		ConnectionProperties props = propertyCache.get(metadataSchema);
		if (null == props) {
			props = loadPropertyAlt(metadataSchema);
			propertyCache.put(metadataSchema, props);
		} else {
			// A cached entry has its dirty and changed flags cleared each time it is handed out
			// again.
			props.setDirty(false);
			props.setChanged(false);
		}
		return props;
	}

	/**
	 * Gets the url that was used to create this connection.
	 * 
	 * @return the url
	 */
	public final String getUrl() {
		return connectionUrl;
	}
	
	/**
	 * Gets the handler that manages paging for this driver
	 * 
	 * @return the handler
	 */
	public PagingInfo getHandler() {
		return null;
	}
	
	/**
	 * Gets the build number of the driver
	 * 
	 * @return the build number
	 */
	public final String getBuildNumber(){
		return buildNumber;
	}
	
	public final String getDriverVersion() {
		return version;
	}
	
	public abstract String getVersion();

	public boolean isReadOnly() {
		// The flag is read once and cached, so later config changes are not seen.
		if (null == isReadOnly) {
			String flag = getConfig().get("*readonly");
			isReadOnly = StringUtils.isSet(flag)
							   		 || BoolUtil.isTrue(flag);
		}
		return isReadOnly;
	}

	public ConversionException createError(Throwable e, int errorGroup, int errorSubGroup, Object[] StringSubstitutionArray) {
		return ErrorFactory.create(e, errorGroup, errorSubGroup, StringSubstitutionArray);
	}
	
	@Override
	public final void applyDefaults(HsqlProperties props) {
		super.applyDefaults(props);
		final Properties properties = props.getProperties();
		// Subclasses see the properties after the superclass defaults are applied and before the
		// ignore-case flag is read.
		onPropertiesLoaded(properties);
		this.ignoreCase = BoolUtil.isTrue(properties.getProperty(IGNORE_CASE_KEY));
	}
	
	public final boolean isCaseSensitive() {
		// Until applyDefaults runs, ignoreCase is false, so matching is case sensitive.
		return !ignoreCase;
	}
	
	public void onPropertiesLoaded(Properties properties) { /* nothing */ }
		
	public abstract TypeInfoList<?> getTypes();
		
	/**
	 * Returns whether the JDBC driver should model itself as a streaming driver.
	 * 
	 * @return true
	 */
	public boolean isStreamable() {
		return true;
	}
	
	/**
	 * Returns whether this driver supports query caching.
	 * 
	 * @return false
	 */
	public boolean isCacheable() {
		return false;
	}
	
	/**
	 * Returns whether this driver supports the ability to re-try connections on failure.
	 * 
	 * @return false
	 */
	public boolean isRetryable() {
		return false;
	}
	
	public ConnectionContext getConfig() {
		return MetaContext.getConnectionContext(getUrl());
	}
	
    /**
     * The naming convention used for retrieving configurations from the Properties file
     * It is *http.[code]^(types)@(match)={action}
     * Ex:
     * *http.200^r@id=OK
     * 	 [code] - the http status code, 100 to 599, or 900 when there is no response
     * 	 ^ - specifies the types of request, one lower case letter each;
     * 		without it the rule applies to every type in RequestType.codes()
     * 	 @ - optional text passed to the rule for matching
     * Each rule is stored under the key
     *	(index of the type in RequestType.codes()) * 1000 + code
	 * action - the status name of the rule, e.g. FAIL or OK
	 *  
	 */

	
    private static final Map<String, Map<Integer, List<ActionRule>>> handlerCache = new HashMap<String, Map<Integer,List<ActionRule>>>();
    
	private Map<Integer, List<ActionRule>> handlers = null;
	
	/**
	 * Property key indicating that matching ignores case
	 */
	public static final String IGNORE_CASE_KEY = "sql.ignore_case";
	
	private boolean ignoreCase = false;
	
	private final ActionRule failHandler = new ActionRule(null, FetchStatus.FAIL.name());
	
	
	ActionRule findHandler(Map<Integer, List<ActionRule>> handlers, RequestType type, ApiResponse response){
		int statusCode = response == null ? 900 : response.getStatusCode();
		// This uses the enum ordinal, while buildHandlers uses the letter's position in
		// RequestType.codes(). The two must line up for rules to be found.
		List<ActionRule> poJOList = handlers.get(type.ordinal() * 1000 + statusCode);
		if(null == poJOList){
			return failHandler;
		}
		// The first rule whose match text fits the response wins. No list, or no match, yields the
		// shared FAIL rule.
		for(ActionRule handle : poJOList){
			if(handle.matches(response)){
				return handle;				
			}
		}
		return failHandler;
	}
	
	/*
	 * Returns the rules of this url, keyed by request type index * 1000 + http status code.
	 */
	Map<Integer, List<ActionRule>> getHandlers() {
		// Rules are built once per URL and kept in the static cache, so config changes after the
		// first call are not seen.
		if (null == handlers) {
			synchronized (handlerCache) {
				handlers = handlerCache.get(getUrl());
				if (null == handlers) {
					handlers = buildHandlers(getConfig());
					handlerCache.put(getUrl(), handlers);
				}
			}
		}
		return handlers;
	}
	
	private synchronized HashMap<Integer, List<ActionRule>> buildHandlers(ConnectionContext config) {
		HashMap<Integer, List<ActionRule>> handlers = new HashMap<Integer, List<ActionRule>>();	

		
		// reused for the request types of each key
		StringBuilder sb = new StringBuilder();
		
		for (Map.Entry<String, String> entry : config.entrySet()) {
			
			String keyLower = entry.getKey();
			
			if (!keyLower.startsWith("*http.")) {
				continue;
			}
			int periodIndex = keyLower.indexOf('.');
			// The three characters right after the first period must be the status digits, so
			// "*http.200^r@id" gives 200. Anything else there makes parseInt throw.
			int code = Integer.parseInt(keyLower.substring(periodIndex+1, periodIndex+4));
			// Only 100 to 599 and exactly 900 are accepted. 900 is the code findHandler uses when
			// there is no response.
			if (code < 100 || (code > 599 && code < 900) || code > 900) {
				throw ErrorFactory.error(9972, new Object[] { keyLower, entry.getValue() });
			}
			int index = keyLower.indexOf('^');
			sb.setLength(0);
			// indexOf returns -1 when there is no '^', so the increment gives 0 only in that case.
			// Otherwise index now points at the first type letter.
			if (++index == 0) {
				sb.append(RequestType.codes());
			}
			else {
				// Type letters are read until the first character that is not a lower-case letter,
				// usually '@' or the end of the key.
				while(index < keyLower.length()) {
					char ch = keyLower.charAt(index);
					if (ch < 'a' || ch > 'z') {
						break;
					}
					index += 1;
					
					// 'r' is stored as 's' and 'c' as 'i', so "^r" and "^s" build the same rules.
					switch(ch){
					case 'r':
						ch = 's';
						break;
					case 'c':
						ch = 'i';
						break;	
					default:
					}
					sb.append(ch);
				}
			}
			// The match text is everything after the first '@', so "*http.200^r@id" gives "id".
			int lastIndex = keyLower.indexOf('@');
			
			for (int i = 0; i < sb.length(); ++i) {
				char ch = sb.charAt(i);
				int type = RequestType.codes().indexOf(ch);
				// A letter that is not in RequestType.codes() rejects the whole key with error
				// 9972.
				if (type < 0) {
					
					throw ErrorFactory.error(9972, new Object[] { keyLower, entry.getValue() });
				}

				// The code is always below 1000, so types never share a key. For example, type
				// index 2 with code 404 gives 2404.
				int key = type * 1000 + code;
				
				List<ActionRule> poJOList = (List<ActionRule>) handlers.get(key);
				if (poJOList == null) {
					poJOList = new ArrayList<ActionRule>();
					handlers.put(key, poJOList);
				}
				// Rules are added in config.entrySet() order, and findHandler returns the first
				// match, so that order decides which rule wins. A repeated type letter adds the
				// same rule twice.
				poJOList.add(new ActionRule(lastIndex == -1 ? null : keyLower.substring(lastIndex+1), entry.getValue()));
			}
		}
		
		
		// With no "*http." keys at all, only status 200 for SELECT, LOGIN and API is OK, and the
		// three share one list. Every other code and type falls to FAIL.
		if (0 == handlers.size()) {
			List<ActionRule> defaultPojos = new ArrayList<ActionRule>();
			defaultPojos.add(new ActionRule(null, FetchStatus.OK.name()));
			for (RequestType type : new RequestType[] {RequestType.SELECT, RequestType.LOGIN, RequestType.API}) {
				handlers.put(type.ordinal() * 1000 + 200, defaultPojos);
			}
		}
		return handlers;
	}
	

	private ResponseFormat plainTextResponse = null;
	private ResponseFormat htmlErrorResponse = null;

	public ResponseFormat getPlainTextResponse() {
		if (null == plainTextResponse) {
			final String value = getConfig().get("*plaintextresponse");
			if (null == value) {
				plainTextResponse = ResponseFormat.STREAM_CSV;
			} else {
				// The value is trimmed and upper-cased before valueOf, so " stream_csv " works. An
				// unknown name throws IllegalArgumentException.
				plainTextResponse = ResponseFormat.valueOf(value.trim().toUpperCase());
			}
		}
		return plainTextResponse;
	}	
	
	public ResponseFormat getHtmlErrorResponse() {
		if (null == htmlErrorResponse) {
			final String value = getConfig().get("*htmlerrorresponse");
			if (null == value) {
				htmlErrorResponse = ResponseFormat.ERROR;
			} else {
				htmlErrorResponse = ResponseFormat.valueOf(value.trim().toUpperCase());
			}
		}
		return htmlErrorResponse;
	}


	@Override
	public AbstractConnection openSession(Adapter properties,
			ConnectionProperties props, ConnectionProperties ifnullPt,
			MetaContext storedProcedureTree) throws SqlException {
		return this.newStatement(properties, props, ifnullPt, storedProcedureTree);
	}
}
