/*
 * Runs one SELECT block together with a tree of nested blocks, each reading a table linked to its
 * parent through an Association. Blocks of one tree share a single path-to-field map.
 * bindNestedQueries must run before resolveReferences, which recurses into the nested blocks, and
 * fetchNext must run before advance, which reuses the cursor that fetchNext stores. Column indexes
 * are flat: this block's own columns come first, then each nested block's full count in list
 * order.
 */
package dratalix.phoenix6_00_1096.api.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import dratalix.phoenix6_00_1096.api.AbstractRowReader;
import dratalix.phoenix6_00_1096.api.Range;
import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.io.ColumnInfoSource;
import dratalix.phoenix6_00_1096.api.io.ResultCursor;
import dratalix.phoenix6_00_1096.api.metadata.AbstractField;
import dratalix.phoenix6_00_1096.api.metadata.Association;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.ComplexField;
import dratalix.phoenix6_00_1096.api.metadata.MetaField;
import dratalix.phoenix6_00_1096.api.metadata.MetaPath;
import dratalix.phoenix6_00_1096.sql.CachedView;
import dratalix.phoenix6_00_1096.sql.ColumnInfo;
import dratalix.phoenix6_00_1096.sql.JoinCandidate;
import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.phoenix6_00_1096.sql.SqlException;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * Supports runtime execution of a single SELECT block.
 */
public class QueryBlock extends AbstractQueryBlock {
	static String footprint = "$Revision$";

	/**
	 * Null marks a top-level block; the fetch methods need it whenever a parent key is passed.
	 */
	private final Association parentRef;
	private final ArrayList<QueryBlock> nestedQueries;
	public Expression[] columns;
	public String[] columnNames;
	public ColumnType[] columnTypes;
	public Expression[] groupBy;
	public Expression filter2;
	private ColumnSpec executionPlan;
	public boolean distinct;
	public boolean ordered;
	public boolean limited;
	public boolean forUpdate;
	public boolean readOnly;
	/**
	 * Set only by fetchNext on its first call; advance and reset reuse it.
	 */
	private ResultCursor cursor;
	private Range range;
	/**
	 * Becomes false once fetchNext reads past the last row, which is what advance reports.
	 */
	boolean cursorOpen;
	/**
	 * Shared by every block of one tree, so a path registered by any block is visible to all of
	 * them and stops later walks early.
	 */
	private final Map<MetaPath, MetaField> columnMap;

	/**
	 * Creates a top-level query block.
	 */
	public QueryBlock(CachedView view) {
		super(view);
		this.nestedQueries = new ArrayList<>();
		this.parentRef = null; // Top-level query
		this.columnMap = new HashMap<>();
		buildColumnMap();
	}

	/**
	 * Creates a nested query block.
	 */
	public QueryBlock(QueryBlock parent, CachedView view, Association parentRef) {
		super(view);
		this.nestedQueries = new ArrayList<>();
		this.parentRef = parentRef; // Nested query
		this.columnMap = parent.columnMap;
		buildColumnMap();
	}

	/**
	 * Nested blocks, filter and execution plan are copied deeply, while the column map and parent
	 * link are shared.
	 */
	private QueryBlock(QueryBlock other) {
		super(other);
		this.nestedQueries = new ArrayList<>();
		this.parentRef = other.parentRef;
		this.columnMap = other.columnMap;
		buildColumnMap();
		for (int i = 0; i < other.nestedQueries.size(); i++) {
			addNestedQuery(other.nestedQueries.get(i).copy());
		}
		if (other.filter != null) {
			this.filter = other.filter.duplicate();
		}
		if (other.executionPlan != null) {
			this.executionPlan = other.executionPlan.copy();
		}
	}

	public QueryBlock copy() {
		return new QueryBlock(this);
	}

	public void bindNestedQueries(ArrayList<JoinCandidate> candidates) {
		// Each pass turns one join candidate matching this table into a nested block for the
		// candidate's left table, linked by its relation. The loop ends once removeMatch returns
		// null.
		for (JoinCandidate candidate = JoinCandidate.removeMatch(candidates, tableRef, true); candidate != null; candidate = JoinCandidate.removeMatch(candidates, tableRef, true)) {
			addNestedQuery(new QueryBlock(this, candidate.leftTable, candidate.relation));
		}
	}

	public void addNestedQuery(QueryBlock query) {
		nestedQueries.add(query);
	}

	public QueryBlock getNestedQuery(int index) {
		return nestedQueries.get(index);
	}

	public int getNestedQueryCount() {
		return nestedQueries.size();
	}

	private void buildColumnMap() {
		// For each column, registers the column's own path first, then each ancestor field's path,
		// climbing getParent. A path already present ends the climb, because the walk that added
		// it also added its ancestors.
		for (int i = getColumnCount() - 1; i >= 0; i--) {
			ColumnMetadata column = getColumn(i);
			MetaField field = column.getDefinition();
			MetaPath path = null;
			while (field != null) {
				path = path == null ? column.getPath() : field.getPath();
				if (columnMap.containsKey(path)) {
					break;
				}
				columnMap.put(path, field);
				field = field.getParent();
			}
		}
	}

	public AbstractField getColumnDescriptor(MetaPath path) {
		MetaField field = columnMap.get(path);
		if (field instanceof AbstractField) {
			return (AbstractField)field;
		}
		return null;
	}

	/**
	 * Null for unmapped paths and AbstractField entries; any other mapped field must be a
	 * ComplexField or the cast fails.
	 */
	public ComplexField getJoinDescriptor(MetaPath path) {
		MetaField field = columnMap.get(path);
		if (field instanceof AbstractField) {
			return null;
		}
		return (ComplexField)field;
	}

	public void resolveReferences() throws SqlException {
		int count = columnSet.getColumnCount();
		ColumnMetadata info = null;
		if (parentRef != null) {
			info = parentRef.getChildColumn();
		}
		// Columns with a sequence of zero or more are always kept. The rest are kept only when the
		// table marks them used and they are not the child column linking this block to its
		// parent.
		boolean[] used = tableRef.getUsedColumns();
		for (int i = 0; i < count; i++) {
			ColumnMetadata column = columnSet.getColumn(i);
			if (column.getSequence() >= 0) {
				addColumn(column);
			} else if (info != column && used[i]) {
				addColumn(column);
			}
		}
		// With join support, each reference's plan is ANDed into the table condition; without it,
		// references only bind their columns.
		boolean join = columnSet.getDataSource().supportsJoins();
		Expression exp = tableRef.getCondition();
		for (int i = 0; i < getReferenceCount(); i++) {
			TableReference ref = getReference(i);
			if (join) {
				exp = Expression.and(exp, ref.buildPlan(this));
			} else {
				ref.bindColumns(this);
			}
		}
		setFilter(exp);
		for (int i = 0; i < nestedQueries.size(); i++) {
			nestedQueries.get(i).resolveReferences();
		}
	}

	public void setExecutionPlan(ColumnSpec executionPlan) {
		this.executionPlan = executionPlan;
	}

	public ColumnSpec getExecutionPlan() {
		return executionPlan;
	}

	public boolean isNested() {
		return parentRef != null;
	}

	/**
	 * The row range the connection was asked to fetch (setFetchRange), or null for all rows.
	 */
	public Range getRange() {
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public Association getParentRef() {
		return parentRef;
	}

	/**
	 * Example: 5 own columns plus a child with 3 whose own child has 2 gives 10.
	 */
	public int countAllColumns2() {
		int count = countAllColumns();
		for (int i = 0; i < nestedQueries.size(); i++) {
			count += nestedQueries.get(i).countAllColumns2();
		}
		return count;
	}

	@Override
	public int findColumnIndex(String s1, String s2, String column) {
		int idx = super.findColumnIndex(s1, s2, column);
		if (idx != -1) {
			return idx;
		}
		// With 4 own columns and a first child totalling 3, column 1 of the second child has index
		// 4 + 3 + 1 = 8.
		int offset = countAllColumns();
		for (int i = 0; i < nestedQueries.size(); i++) {
			QueryBlock child = nestedQueries.get(i);
			idx = child.findColumnIndex(s1, s2, column);
			if (idx != -1) {
				return offset + idx;
			}
			// A matching table's link column holds this block's parent column value, so that
			// column's own index is returned without an offset.
			if (child.getTable().lookup(s1, s2) != null) {
				Association ref = child.getParentRef();
				if (column.equals(ref.getChildColumn().getName())) {
					return super.findColumnIndex(null, null, ref.getParentColumn().getName());
				}
			}
			offset += child.countAllColumns2();
		}
		return -1;
	}

	@Override
	public CachedView findTable(String s1, String s2) {
		CachedView table = super.findTable(s1, s2);
		if (table != null) {
			return table;
		}
		for (int i = 0; i < nestedQueries.size(); i++) {
			table = nestedQueries.get(i).findTable(s1, s2);
			if (table != null) {
				return table;
			}
		}
		return null;
	}

	@Override
	public ColumnInfo getColumnType(int i) {
		// Same flat numbering: with 4 own columns, index 6 becomes 2 and is served by the first
		// nested block if it has more than 2 columns; past every block the result is null.
		int n = countAllColumns();
		if (i < n) {
			return (ColumnInfo) super.getColumnType(i);
		}
		i -= n;
		for (int j = 0; j < nestedQueries.size(); j++) {
			QueryBlock query = nestedQueries.get(j);
			if (i < (n = query.countAllColumns2())) {
				return query.getColumnType(i);
			}
			i -= n;
		}
		return null;
	}

	@Override
	public void collectTables(ArrayList<CachedView> list) {
		super.collectTables(list);
		for (int i = 0; i < nestedQueries.size(); i++) {
			nestedQueries.get(i).collectTables(list);
		}
	}

	public int getPlanCost() {
		// Without a filter the cost is 0; otherwise it is the filter tree's summed estimate.
		if (filter == null) {
			return 0;
		}
		return filter.getCost();
	}

	@Override
	public boolean isColumnHidden(int i) {
		// Only this block's own columns are tested against the flag mask; other indexes use the
		// inherited rule.
		if (i < columnSet.getColumnCount()) {
			return columnSet.getColumn(i).hasAnyFlag(0x1E);
		}
		return super.isColumnHidden(i);
	}

	/**
	 * An own column yields IN(column, source). A later index walks the references by column count:
	 * with 6 own columns, index 8 skips a 2-column reference and asks the next for its column 0.
	 * Past all references the result is null.
	 */
	public InExpression getSlot(ValueCollector source) throws SqlException {
		int i = source.index;
		InExpression exp = null;
		if (i >= columnSet.getColumnCount()) {
			i -= columnSet.getColumnCount();
			for (int j = 0; j < getReferenceCount(); j++) {
				TableReference ref = getReference(j);
				int n = ref.countAllColumns();
				if (i < n) {
					return ref.resolveColumn(source, i);
				}
				i -= n;
			}
			return exp;
		}
		ColumnMetadata column = columnSet.getColumn(i);
		exp = new InExpression(new ColumnExpression(column), source);
		return exp;
	}

	@Override
	public void prepare(SessionContext context) {
		super.prepare(context);
		for (int i = 0; i < nestedQueries.size(); i++) {
			nestedQueries.get(i).prepare(context);
		}
	}

	@Override
	public void finish(SessionContext context) {
		super.finish(context);
		for (int i = 0; i < nestedQueries.size(); i++) {
			nestedQueries.get(i).finish(context);
		}
	}

	/**
	 * Reads every row of the cursor, opening a new query when none is given or rewinding a closed
	 * row reader. A non-null parent fills this block's link column in each row, which needs
	 * parentRef to be set. The cursor is always closed at the end.
	 */
	public void fetchAll(SessionContext context, ResultCursor cursor, Object parent, boolean optional) {
		AbstractConnection connection = context.getConnection(columnSet);
		int index = -1;
		boolean found = true;
		int count = 0;
		if (cursor == null) {
			cursor = connection.executeQuery(this, 0L, false);
			cursorOpen = true;
		} else if (cursor.isClosed() && cursor instanceof AbstractRowReader) {
			((AbstractRowReader)cursor).rewind();
			cursorOpen = true;
		}
		int width = columnSet.getColumnCount();
		if (parent != null) {
			ColumnMetadata info = parentRef.getChildColumn();
			index = columnSet.getColumnIndex(info.getName());
		}
		do {
			Object[] values = new Object[width];
			if (parent != null) {
				values[index] = parent;
			}
			if (found = cursor.read()) {
				fillRow(values, cursor);
				tableRef.insertRow(context, values, false);
				count++;
			} else if (count == 0) {
				// No rows: an optional nested block still gets one row carrying only the parent key
				if (optional) {
					tableRef.insertRow(context, values, false);
				}
			}
		} while (found);
		cursor.close();
		cursorOpen = false;
	}

	public void fetchInto(SessionContext context, ResultCursor cursor, Object parent) {
		AbstractConnection connection = context.getConnection(columnSet);
		if (cursor == null) {
			cursor = connection.executeQuery(this, 0L, false);
		}
		while (cursor.read()) {
			Object[] values = new Object[columnSet.getColumnCount()];
			fillRow(values, cursor);
			if (parent != null) {
				ColumnMetadata info = parentRef.getChildColumn();
				values[columnSet.getColumnIndex(info.getName())] = parent;
			}
			tableRef.insertRow(context, values, false);
			// Cursor column info i belongs to reference i; that reference's key values are
			// gathered by name from the new row.
			for (int i = 0; i < getReferenceCount(); i++) {
				ColumnInfoSource source = cursor.getColumnInfo(i);
				if (source != null) {
					TableReference ref = getReference(i);
					int[] keys = ref.getColumnMap();
					int n = keys.length;
					Object[] tmp = new Object[n];
					for (int j = 0; j < n; j++) {
						ColumnMetadata key = getColumn(keys[j]);
						tmp[j] = values[columnSet.getColumnIndex(key.getName())];
					}
					ref.writeRow(context, source, tmp);
				}
			}
			// Nested cursor i feeds nested block i, which receives this row's first key column as
			// its parent key plus the table's optional flag.
			for (int i = 0; i < nestedQueries.size(); i++) {
				ResultCursor child = cursor.getNestedCursor(i);
				if (child == null) {
					continue;
				}
				QueryBlock query = nestedQueries.get(i);
				ColumnMetadata[] keys = columnSet.getKeyColumns();
				query.fetchAll(context, child, values[columnSet.getColumnIndex(keys[0].getName())], tableRef.isOptional());
				child.close();
			}
		}
		cursor.close();
	}

	/**
	 * Reads at most one row per call, with the same reference and nested handling as fetchInto.
	 * When no row is left, the cursor is closed and cursorOpen cleared.
	 */
	public void fetchNext(SessionContext context, ResultCursor cursor, Object parent) {
		AbstractConnection connection = context.getConnection(columnSet);
		if (cursor == null) {
			cursor = connection.executeQuery(this, 0L, false);
			this.cursor = cursor;
			cursorOpen = true;
		}
		if (cursor.read()) {
			Object[] values = new Object[columnSet.getColumnCount()];
			fillRow(values, cursor);
			if (parent != null) {
				ColumnMetadata info = parentRef.getChildColumn();
				values[columnSet.getColumnIndex(info.getName())] = parent;
			}
			tableRef.insertRow(context, values, false);
			for (int i = 0; i < getReferenceCount(); i++) {
				ColumnInfoSource source = cursor.getColumnInfo(i);
				if (source != null) {
					TableReference ref = getReference(i);
					int[] keys = ref.getColumnMap();
					int n = keys.length;
					Object[] tmp = new Object[n];
					for (int j = 0; j < n; j++) {
						ColumnMetadata key = getColumn(keys[j]);
						tmp[j] = values[columnSet.getColumnIndex(key.getName())];
					}
					ref.writeRow(context, source, tmp);
				}
			}
			for (int i = 0; i < nestedQueries.size(); i++) {
				ResultCursor child = cursor.getNestedCursor(i);
				if (child == null) {
					continue;
				}
				QueryBlock query = nestedQueries.get(i);
				ColumnMetadata[] keys = columnSet.getKeyColumns();
				query.fetchAll(context, child, values[columnSet.getColumnIndex(keys[0].getName())], tableRef.isOptional());
				child.close();
			}
			return;
		}
		cursor.close();
		cursorOpen = false;
	}

	/**
	 * Flushes the current row's changes and reference data and resets the nested blocks before
	 * reading the next row. Returns false once the cursor is exhausted.
	 */
	public boolean advance(SessionContext context) {
		tableRef.persistChanges();
		for (int i = 0; i < getReferenceCount(); i++) {
			ColumnInfoSource source = cursor.getColumnInfo(i);
			if (source != null) {
				getReference(i).flush(source);
			}
		}
		for (int i = 0; i < nestedQueries.size(); i++) {
			ResultCursor child = cursor.getNestedCursor(i);
			if (child != null) {
				nestedQueries.get(i).reset();
			}
		}
		fetchNext(context, cursor, null);
		return cursorOpen;
	}

	public void reset() {
		tableRef.persistChanges();
		// Only persists changes until fetchNext has stored a cursor; it never closes that cursor.
		if (cursor == null) {
			return;
		}
		for (int i = 0; i < getReferenceCount(); i++) {
			ColumnInfoSource source = cursor.getColumnInfo(i);
			if (source != null) {
				getReference(i).flush(source);
			}
		}
		for (int i = 0; i < nestedQueries.size(); i++) {
			ResultCursor child = cursor.getNestedCursor(i);
			if (child != null) {
				nestedQueries.get(i).reset();
			}
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
