package dratalix.phoenix6_00_1096.api;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import dratalix.phoenix6_00_1096.api.core.HttpMethod;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.query.QueryBlock;

/**
 * <p>The mapping between an endpoint, table and a query body.</p>
 * 
 *
 */
public abstract class ColumnMapping
{
	
	/**
	 * Marks a value that has not been assigned.
	 */
	public static final int UNSET = -1;
	
	/**
	 * The query this instance is mapped to.
	 */
	protected final QueryBlock query;
	
	protected final AbstractApiDriver context;
	
	protected int position;
	
	protected List<ParameterizedUri> parts = new LinkedList<ParameterizedUri>();
	
	protected QueryResolver resolver = null;
	
	protected boolean identity;
	
	protected String alias;
	
	protected String sqlText;
	
	protected HttpMethod tree;
	
	/**
	 * Used to identify result set columns to their actual position in the
	 * original query.
	 */
	protected final int[] columnIndexes;	

	/**
	 * The columns returned.
	 */
	protected final ColumnMetadata[] columns;
	
	/**
	 * The total column count of columns that are mapped.
	 */
	protected int mappedCount;

	protected Map<ColumnMetadata, Object> _values;

	/**
	 * An index of -1 means the query has no such column.
	 */
	protected int pkIndex = -1;
	
	protected int fkIndex = -1;

	protected int nameIndex = -1;
	
	protected int typeIndex = -1;
	
	protected int lengthIndex = -1;
	
	protected int scaleIndex = -1;

	protected ColumnMapping(QueryBlock query, RestSession session) {
		this.query = query;
		this.context = session.getDriver();
		this.alias = null;
		// Both arrays are sized to the query's column count and start as zeros and nulls until
		// initialize fills them.
		int count = query.getColumnCount();
		this.columnIndexes = new int[count];
		this.columns = new ColumnMetadata[count];
		this.mappedCount = 0;
		// initialize runs from the constructor, before any subclass field initializers have been
		// applied.
		initialize(session);
	}

	/** 
	 * Initializes the mapping for the provided session.
	 */
	protected abstract void initialize(RestSession session);

	/**
	 * Returns the query this mapping is applied to.
	 *
	 * @return the {@link QueryBlock}
	 */
	public QueryBlock getQuery() {
		return query;
	}

	/**
	 * Returns the table associated with the current query.
	 * 
	 * @return the underlying {@link Table}
	 */
	public Table getTable()
	{
		// Returns null when there is no query or table reference. Otherwise the meta object must
		// be a Table, or the cast throws.
		if (query == null) {
			return null;
		}
		if (query.getColumns() == null) {
			return null;
		}
		return (Table) query.getColumns().getSpec();
	}
	
	/**
	 * Return the query identity.
	 * 
	 * @return the identity
	 */
	public boolean isIdentity() {
		return identity;
	}
	
	/**
	 * Return the SQL text.
	 * 
	 * @return The text for the SQL Query.
	 */
	public String getSqlText()
	{
		return sqlText;
	}

	/**
	 * Return the column index physical mapping.
	 */
	public int[] getColumnIndexes() {
		// This is the internal array, so changes made by callers alter the mapping itself.
		return columnIndexes;
	}

	/**
	 * Return the column index physical mapping.
	 */
	public int getColumnIndex(int logicalIndex) {
		// A logical index outside 0 to count-1 throws ArrayIndexOutOfBoundsException.
		return columnIndexes[logicalIndex];
	}

	/**
	 * Return the columns associated with the query.
	 */
	public ColumnMetadata[] getColumns() {
		return columns;
	}
	
	public int getMappedCount() {
		return mappedCount;
	}

	/**
	 * Return the index of the primary key column.
	 */
	public int getPkIndex() {
		return pkIndex;
	}

	/**
	 * Return the index of the foreign key column.
	 */
	public int getFkIndex() {
		return fkIndex;
	}	

	/**
	 * Return the index of the name column.
	 */
	public int getNameIndex() {
		return nameIndex;
	}
	
	/**
	 * Return the index of the type column.
	 */
	public int getTypeIndex() {
		return typeIndex;
	}
	
	/**
	 * Return the index of the length column.
	 */
	public int getLengthIndex() {
		return lengthIndex;
	}

	/**
	 * Return the index of the scale column.
	 */
	public int getScaleIndex() {
		return scaleIndex;
	}

	public Map<ColumnMetadata, Object> getValues() {
		return _values;
	}

	/**
	 * Used to override the alias associated with this mapping.
	 * 
	 * @param alias
	 *            the new alias
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Returns the alias (if any) associated with this mapping.
	 * 
	 * @return the alias
	 */
	public String getAlias() {
		return alias;
	}

}
