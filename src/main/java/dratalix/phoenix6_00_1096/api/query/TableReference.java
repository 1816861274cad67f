package dratalix.phoenix6_00_1096.api.query;

import java.util.Arrays;

import dratalix.phoenix6_00_1096.api.io.ColumnInfoSource;
import dratalix.phoenix6_00_1096.api.metadata.Association;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.sql.CachedView;
import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.phoenix6_00_1096.sql.SqlException;

/**
 * A table joined to its parent query block through an association.
 */
public class TableReference extends AbstractQueryBlock
{
    static String footprint = "$Revision$";

    private final Association tableMeta;
    /**
     * One columnMap slot per key column of the association.
     */
    int columnCount;
    private int[] columnMap;

    public TableReference(CachedView table, Association tableMeta)
    {
	super(table);
	this.tableMeta = tableMeta;
	columnCount = tableMeta.getKeyCount();
	columnMap = new int[columnCount];
    }

    /**
     * For internal use only, clone the base data.
     */
    private TableReference(TableReference src)
    {
	super(src);
	tableMeta = src.tableMeta;
	columnCount = src.columnCount;
	// The columnMap array is shared with the source, so writes made later by buildPlan show in
	// both.
	columnMap = src.columnMap;
    }

    protected TableReference copyNode()
    {
	return new TableReference(this);
    }

    public Association getTableMeta()
    {
	return tableMeta;
    }

    public int[] getColumnMap()
    {
	return columnMap;
    }

    /**
     * Uses the specified QueryBlock to bind columns.
     */
    void bindColumns(AbstractQueryBlock block) throws SqlException
    {
	// Maps each parent key column to its position in the given block, or -1 where the block does
	// not select it.
	for (int i = 0; i < columnCount; i++)
	    columnMap[i] = block.indexOf(tableMeta.getParentColumn(i));

	// This local hides the field. It counts all columns of the table, not the key columns.
	int columnCount = columnSet.getColumnCount();
	filter = tableRef.getCondition();

	boolean[] projection = tableRef.getProjectionFlags();
	for (int i = 0; i < columnCount; i++)
	{
	    ColumnMetadata column = columnSet.getColumn(i);
	    if (projection[i])
		addColumn(column);
	}

	// Children are bound after this block's own columns are added, so their maps can find those
	// columns.
	for (int i = 0; i < getReferenceCount(); i++)
	    getReference(i).bindColumns(this);
    }

    /**
     * Checks the specified column against this table reference and its inner
     * references.
     *
     * @param schema
     *            The schema
     * @param table
     *            The table
     * @param column
     *            The column
     */
    boolean hasColumn(String schema, String table, String column)
    {
	// For this reference's link column, the answer is whether the target column has a negative
	// sequence. Otherwise every inner reference must report the column, and with no inner
	// references the answer is true.
	if (getTable().lookup(schema, table) != null)
	{
	    Association hmd = getTableMeta();
	    if (column.equals(hmd.getLinkColumn().getName()))
		return hmd.getTargetColumn().getSequence() < 0;
	}

	final int count = getReferenceCount();
	for (int i = 0; i < count; i++)
	{
	    if (!getReference(i).hasColumn(schema, table, column))
		return false;
	}

	return true;
    }

    /**
     * Compiles this table reference.
     */
    Expression buildPlan(AbstractQueryBlock currentRef) throws SqlException
    {
	// When a key column is missing from the current block, the cast below assumes currentRef is a
	// TableReference. That block's map is adopted if its child column at the same position
	// matches.
	for (int i = 0; i < columnCount; i++)
	{
	    columnMap[i] = currentRef.indexOf(tableMeta.getParentColumn(i));
	    if (-1 == columnMap[i])
	    {
		TableReference tmpRef = (TableReference) currentRef;
		if (null != tmpRef.getTableMeta()
		    && tableMeta.getParentColumn(i) == tmpRef.getTableMeta()
			.getChildColumn(i))
		    columnMap = Arrays.copyOf(tmpRef.getColumnMap(), columnCount);
	    }
	}

	int n = columnSet.getColumnCount();
	ColumnBinder binder = new ColumnBinder(tableMeta);
	Expression condition = tableRef.getCondition();
	// The table's own condition is duplicated before binding, because binding rewrites the tree in
	// place.
	if (condition != null)
	    condition = binder.rewrite(condition.duplicate());

	// An existence test on the target column is added unless the parent's table is always false.
	if (!currentRef.getTable().isAlwaysFalse())
	{
	    // needed to insure the column exists
	    ColumnExpression ce = new ColumnExpression(tableMeta.getTargetColumn());
	    condition = Expression.and(condition, new ExistsExpression(ce));
	}

	boolean[] projection = tableRef.getProjectionFlags();
	for (int i = 0; i < n; i++)
	{
	    ColumnMetadata column = columnSet.getColumn(i);
	    if (projection[i])
		addColumn(column);
	}

	// If no columns were selected, just pick one (just to avoid empty
	// selects)
	if (getColumnCount() == 0)
	    addColumn(columnSet.getColumn(0));

	// Each child plan is built against this block, then bound to this association as well and
	// joined with and.
	for (int i = 0; i < getReferenceCount(); i++)
	{
	    Expression child = getReference(i).buildPlan(this);
	    if (child != null)
		condition = Expression.and(
		    condition, binder.rewrite(child.duplicate()));
	}

	return condition;
    }

    /**
     * Rewrites the table reference building an IN clause for the specified
     * column number.
     *
     * @param valueCollector
     *            The holder for the IN clause values
     * @param columnNum
     *            The column number
     * @return The IN clause or null if none is found
     */
    InExpression resolveColumn(ValueCollector valueCollector, int columnNum)
	throws SqlException
    {
	InExpression result = null;

	ColumnBinder binder = new ColumnBinder(tableMeta);
	// Column numbers run through this block's own columns first, then each reference's whole
	// subtree in order. Example: with 3 own columns and a first reference holding 4 in all, number
	// 5 becomes column 2 of that reference. A number past every subtree gives null.
	if (columnNum >= getColumnCount())
	{
	    columnNum -= getColumnCount();
	    for (int i = 0; i < getReferenceCount(); i++)
	    {
		TableReference ref = getReference(i);
		int count = ref.countAllColumns();
		if (columnNum < count)
		{
		    result = ref.resolveColumn(valueCollector, columnNum);
		    result = (InExpression)binder.rewrite(result);
		    break;
		}

		columnNum -= count;
	    }
	}
	else
	{
	    ColumnMetadata column = getColumn(columnNum);
	    result = new InExpression(
		new ColumnExpression(column), valueCollector);
	    result = (InExpression)binder.rewrite(result);
	}

	return result;
    }

    /**
     * Writes a row to the table related with this plan node.
     *
     * @param session
     *            The execution session
     * @param rowInfo
     *            The source of data
     * @param keys
     *            The key values
     */
    public void writeRow(
	SessionContext session, ColumnInfoSource rowInfo, Object[] keys)
    {
	// Fill table specific rows and the key columns
	Object[] row = new Object[columnSet.getColumnCount()];
	// This block's columns are placed into table order by name, then the key values overwrite
	// their slots.
	fillRow(row, rowInfo);

	ColumnMetadata[] keyColumns = columnSet.getKeyColumns();
	// keys must not have more entries than the table has key columns.
	for (int i = 0; i < keys.length; i++)
	{
	    int index = columnSet.getColumnIndex(keyColumns[i].getName());
	    row[index] = keys[i];
	}

	tableRef.insertRow(session, row, true);

	// Pass down the chain structure
	for (int i = 0; i < getReferenceCount(); i++)
	{
	    ColumnInfoSource subInfo = rowInfo.getChildSource(i);
	    // A child with no matching source is skipped together with its whole subtree.
	    if (subInfo != null)
	    {
		TableReference subRef = getReference(i);

		// Create the values for the table of the chain node
		int[] subMap = subRef.columnMap;
		// Values for the child come from this row through the child's columnMap. Each entry must
		// be a valid position in this block's column list, and -1 fails in getColumn.
		Object[] subValues = new Object[subMap.length];
		for (int j = 0; j < subMap.length; j++)
		{
		    ColumnMetadata depCol = getColumn(subMap[j]);

		    int index = columnSet.getColumnIndex(depCol.getName());
		    subValues[j] = row[index];
		}

		subRef.writeRow(session, subInfo, subValues);
	    }
	}
    }

    public void flush(ColumnInfoSource rowInfo)
    {
	// This table is persisted before its children, the same order in which rows were written.
	tableRef.persistChanges();

	for (int i = 0; i < getReferenceCount(); i++)
	{
	    ColumnInfoSource subInfo = rowInfo.getChildSource(i);
	    if (subInfo != null)
		getReference(i).flush(subInfo);
	}
    }

    protected Object clone() throws CloneNotSupportedException
    {
	return copyNode();
    }
}
