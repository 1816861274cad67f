package dratalix.phoenix6_00_1096.api.query;

import java.util.ArrayList;

import dratalix.phoenix6_00_1096.api.io.ResultSource;
import dratalix.phoenix6_00_1096.api.metadata.Association;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.sql.CachedView;
import dratalix.phoenix6_00_1096.sql.ColumnDefinition;
import dratalix.phoenix6_00_1096.sql.JoinCandidate;
import dratalix.phoenix6_00_1096.sql.MetadataTable2;
import dratalix.phoenix6_00_1096.sql.SessionContext;

/**
 * A query block: a table with its selected columns and the table references
 * that depend on it.
 */
public abstract class AbstractQueryBlock
{
    static String footprint = "$Revision$";

    final TableMeta columnSet;
    final CachedView tableRef;
    private final MetadataTable2 schemaRef;
    /**
     * Selected columns in select order. Positions in this list are the block's column numbers used
     * by indexOf and columnMap.
     */
    public ArrayList<ColumnMetadata> columnList = new ArrayList<ColumnMetadata>();
    private final ArrayList<TableReference> references = new ArrayList<TableReference>();

    protected Expression filter;
    protected Expression projection;

    // Extension for completed plans
    private Object userData;

    /**
     * Creates a new query block.
     *
     * @param tableRef
     *            The table reference of the query block
     */
    protected AbstractQueryBlock(CachedView tableRef)
    {
	// The table's descriptor must be a MetadataTable2, or this cast fails.
	schemaRef = (MetadataTable2) tableRef.getDescriptor();
	columnSet = schemaRef.table;
	this.tableRef = tableRef;
    }

    /**
     * For internal use only, clone the base data.
     */
    protected AbstractQueryBlock(AbstractQueryBlock src)
    {
	// The column list is copied shallowly, and each reference subtree is copied through copyNode.
	// filter, projection and userData are not carried over.
	columnList = (ArrayList<ColumnMetadata>) src.columnList.clone();

	for (int i = 0; i < src.references.size(); i++)
	{
	    TableReference ref = src.references.get(i);
	    references.add(ref.copyNode());
	}

	schemaRef = src.schemaRef;
	columnSet = src.columnSet;
	tableRef = src.tableRef;
    }

    public void setUserData(Object value)
    {
	this.userData = value;
    }

    public Object getUserData()
    {
	return userData;
    }

    public TableMeta getColumns()
    {
	return columnSet;
    }

    public MetadataTable2 getSchema()
    {
	return schemaRef;
    }

    public CachedView getTable()
    {
	return tableRef;
    }

    /**
     * Build and add as descendants to this query block, all the table
     * references matched from the specified links.
     */
    public void buildReferences(ArrayList<JoinCandidate> links)
    {
	// Each matched link is removed from the list before use, so it is used at most once in the
	// tree. The next match for this block is fetched before the child recurses, so the child
	// cannot take it.
	JoinCandidate info = JoinCandidate.removeMatch(links, tableRef, false);
	while (info != null)
	{
	    TableReference childRef = new TableReference(
		info.rightTable, info.relation);
	    references.add(childRef);

	    info = JoinCandidate.removeMatch(links, tableRef, false);
	    childRef.buildReferences(links);
	}
    }

    /**
     * Adds the specified table reference to this query block.
     */
    public void addReference(TableReference ref)
    {
	references.add(ref);
    }

    /**
     * Gets the dependent table reference specified by index.
     */
    public TableReference getReference(int index)
    {
	return references.get(index);
    }

    /**
     * Gets the number of dependent table references.
     */
    public int getReferenceCount()
    {
	return references.size();
    }

    /**
     * Sets the filter expression for this query block.
     */
    public void setFilter(Expression filter)
    {
	this.filter = filter;
    }

    /**
     * Gets the filter expression for this query block.
     */
    public Expression getFilter()
    {
	return filter;
    }

    public void setProjection(Expression proj)
    {
	this.projection = proj;
    }

    public Expression getProjection()
    {
	return projection;
    }

    /**
     * Adds the specified column metadata to this query block.
     * 
     * @param column
     *            The column to add
     */
    public void addColumn(ColumnMetadata column)
    {
	columnList.add(column);
    }

    /**
     * Gets the number of columns in this query block.
     */
    public int getColumnCount()
    {
	return columnList.size();
    }

    /**
     * Gets the column metadata for the specified column index.
     */
    public ColumnMetadata getColumn(int index)
    {
	return columnList.get(index);
    }

    /**
     * Gets the index of the column in the current block, or -1 if it is not
     * there.
     */
    public int indexOf(ColumnMetadata column)
    {
	// Compares by identity. A separate but equal metadata object is not found.
	final int size = columnList.size();
	for (int i = 0; i < size; i++)
	    if (column == columnList.get(i))
		return i;

	return -1;
    }

    /**
     * Counts all columns used by this block, including for all inner tables, if
     * any.
     */
    public int countAllColumns()
    {
	int n = columnList.size();
	for (int i = 0; i < references.size(); i++)
	    n += references.get(i).countAllColumns();

	return n;
    }

    /**
     * Gets the column index of the specified column in this table or any inner
     * table.
     */
    public int findColumnIndex(String schema, String table, String column)
    {
	// The index space is this block's own columns, then each reference's subtree in order. start
	// holds the offset of the current reference.
	int idx, start;

	// Name in this table
	start = columnList.size();
	if (tableRef.lookup(schema, table) != null)
	    for (int i = 0; i < start; i++)
		if (column.equals(columnList.get(i).getName()))
		    return i;

	for (int i = 0; i < references.size(); i++)
	{
	    TableReference ref = references.get(i);

	    idx = ref.findColumnIndex(schema, table, column);
	    if (idx != -1)
	    {
		// The offset is added only when hasColumn agrees. Otherwise the inner index is returned
		// without it.
		if (ref.hasColumn(schema, table, column))
		    return start + idx;

		return idx;
	    }

	    // Handle the link and referencing columns
	    CachedView refTable = ref.getTable();
	    // A key column of the association resolves through columnMap, which can hold -1.
	    if (refTable.lookup(schema, table) != null)
	    {
		Association hmd = ref.getTableMeta();
		int c = hmd.getKeyCount();
		for (int j = 0; j < c; j++)
		    if (column.equals(hmd.getChildColumn(j).getName()))
			return ref.getColumnMap()[j];
	    }

	    start += ref.countAllColumns();
	}

	return -1;
    }

    /**
     * Gets the table for the specified table name or null if no such table.
     */
    public CachedView findTable(String schema, String table)
    {
	if (tableRef.lookup(schema, table) != null)
	    return tableRef;

	for (int i = 0; i < references.size(); i++)
	{
	    TableReference ref = references.get(i);

	    CachedView result = ref.findTable(schema, table);
	    if (result != null)
		return result;
	}

	return null;
    }

    /**
     * Tells whether the specified column in a result set should be hidden.
     */
    public boolean isColumnHidden(int index)
    {
	// The first range here is the selected list, as getColumnType uses. A column is hidden when
	// the table is not always false and the column has any of the given flag bits.
	if (index < columnList.size())
	{
	    ColumnMetadata column = columnList.get(index);
	    return !tableRef.isAlwaysFalse()
		&& column.hasAnyFlag(30);
	}

	index -= columnList.size();
	for (int i = 0; i < references.size(); i++)
	{
	    TableReference ref = references.get(i);

	    int n = ref.countAllColumns();
	    if (index < n)
		return ref.isColumnHidden(index);

	    index -= n;
	}

	return false;
    }

    /**
     * Gets the column type from this table or one of the dependent blocks.
     */
    public ColumnDefinition getColumnType(int index)
    {
	if (index < columnList.size())
	{
	    // The definition is looked up by the column's own table index, not by its position in the
	    // selection.
	    int col = columnList.get(index).getIndex();
	    return schemaRef.getColumnDefinition(col);
	}

	index -= columnList.size();
	for (int i = 0; i < references.size(); i++)
	{
	    TableReference ref = references.get(i);

	    int n = ref.countAllColumns();
	    if (index < n)
		return ref.getColumnType(index);

	    index -= n;
	}

	// An index past the last subtree gives null.
	return null;
    }

    /**
     * Compiles and stores all tables in this hierarchy.
     */
    public void collectTables(ArrayList<CachedView> list)
    {
	// Pre-order: this table first, then each reference subtree.
	list.add(tableRef);
	for (int i = 0; i < references.size(); i++)
	    references.get(i).collectTables(list);
    }

    /**
     * Prepares each table stored in the current hierarchy for the session.
     *
     * @param session
     *            The database session
     */
    public void prepare(SessionContext session)
    {
	// Each parent is prepared before its children. finish marks the tables in the same order.
	tableRef.initMaterialized(session);

	for (int i = 0; i < references.size(); i++)
	{
	    TableReference reference = references.get(i);
	    reference.prepare(session);
	}
    }

    /**
     * Fills the row with this block's column values from the specified data
     * source.
     *
     * @param values
     *            The array of values
     * @param source
     *            The source from which to extract values
     */
    void fillRow(Object[] values, ResultSource source)
    {
	for (int i = 0; i < columnList.size(); i++)
	{
	    ColumnMetadata column = getColumn(i);

	    // values is indexed by table column position and source by selection position. values must
	    // be sized to the table's column count.
	    int index = columnSet.getColumnIndex(column.getName());
	    values[index] = source.getValue(i);
	}
    }

    /**
     * Finishes the session for each table stored in this hierarchy.
     *
     * @param session
     *            The data session
     */
    public void finish(SessionContext session)
    {
	tableRef.markMaterialized(session);

	for (int i = 0; i < references.size(); i++)
	{
	    TableReference reference = references.get(i);
	    reference.finish(session);
	}
    }
}
