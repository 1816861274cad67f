/*
 * Keeps the state of one table occurrence while a statement is compiled and run. Column use is a
 * flag mask sized from the table's column count; addColumn or setSelectedColumns fill it, and
 * prepare widens it to every column when nothing was marked. Conditions gather in stage 0: merge
 * adds a join condition, join adds the filters of the occurrences moved under this one, and
 * setFilter replaces the stage's otherCondition. openCursor then scans the stored rows, keeps
 * those that pass that filter, and sets currentRow to each row as it is read.
 */
package dratalix.phoenix6_00_1096.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import dratalix.phoenix6_00_1096.sql.lib.HashSet;
import dratalix.phoenix6_00_1096.sql.lib.Projection;
import dratalix.phoenix6_00_1096.sql.lib.TermList;
import dratalix.phoenix6_00_1096.sql.navigator.RowMatcher;
import dratalix.phoenix6_00_1096.sql.navigator.RowNavigator;
import dratalix.phoenix6_00_1096.sql.result.ResultMeta;

/**
 * One occurrence of a table in a statement: the columns it uses, its join kind, its condition
 * stages and its cursor state. Stage 0 always exists; it starts without conditions.
 */
public class BaseTable {

    public MetadataTable dataTable;
    final NameFactory.Name2 alias;
    final NameFactory.Name2[] columnNames;
    final Bindings.Binding binding;
    public Projection labels;
    /**
     * Holds one flag per column of the table, in column order; getUsedColumns and
     * getProjectionFlags both return this same array.
     */
    public boolean[] usedColumns;
    public boolean emptyResult;
    public boolean falseCondition;
    public boolean leftOuter;
    public boolean rightOuter;
    /**
     * Replaced as a whole by reset2; index 0 holds the conditions that getFilter, merge and join
     * use.
     */
    public ConditionIndexCursor[] stages;
    public ConditionIndexCursor[] sourceStages;
    /**
     * Set by initCursor and reported by each navigator from openCursor.
     */
    public int cursorId;
    public Object[] initialRow;
    public Object[] searchKey;
    /** the row that the occurrence's cursor stands on */
    Object[] currentRow;
    boolean inDelete;
    boolean loaded;
    /**
     * Holds names added by bind; findColumn looks here only after no table column matched.
     */
    private final Map<String, ColumnTerm> bound = new HashMap<String, ColumnTerm>();

    public BaseTable(MetadataTable table, NameFactory.Name2 alias, Projection columnLabels,
            NameFactory.Name2[] columnNames, Bindings.Binding binding) {
        this.dataTable = table;
        this.alias = alias;
        this.labels = columnLabels;
        this.columnNames = columnNames;
        this.binding = binding;
        this.usedColumns = new boolean[table.getColumnCount()];
        // Creates stage 0 before any merge, join or getFilter can reach stages[0].
        reset2();
    }

    void reevaluate() {
    }

    boolean isUpdatable() {
        return dataTable.isUpdatable();
    }

    boolean isSortable() {
        return false;
    }

    public boolean isInDelete() {
        return inDelete;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isRemote() {
        return dataTable instanceof MetadataTable2;
    }

    /** The occurrence of an outer join's optional side may have no row. */
    public boolean isOptional() {
        // Only the left outer flag makes the occurrence optional; rightOuter is not consulted
        // here.
        return leftOuter;
    }

    /**
     * Stages, column flags and bindings are kept.
     */
    public void resetState() {
        emptyResult = false;
        falseCondition = false;
        currentRow = null;
    }

    /** Sets the join kind: left and right outer. */
    public void setFlags(boolean left, boolean right) {
        leftOuter = left;
        rightOuter = right;
    }

    public void attach(Projection labels) {
        this.labels = labels;
    }

    public void addColumn(int position) {
        usedColumns[position] = true;
    }

    public void setSelectedColumns(boolean[] mask) {
        // The copy keeps later changes to the caller's array out of this occurrence.
        usedColumns = mask.clone();
    }

    public boolean[] getUsedColumns() {
        return usedColumns;
    }

    public boolean[] getProjectionFlags() {
        return usedColumns;
    }

    /** Forgets the used columns. */
    public void clearPending() {
        Arrays.fill(usedColumns, false);
    }

    /** Names a term, for example a select list alias, under the occurrence. */
    public void bind(String column, ColumnTerm term) {
        // Binding a name again replaces the earlier term.
        bound.put(column, term);
    }

    /** The column of that name or label, null if none. */
    public ColumnReference findColumn(String column) {
        int n = dataTable.getColumnCount();
        for (int i = 0; i < n; i++) {
            // Each column is named by its label if labels are set, else by the given column name,
            // else by the stored name; the match is exact and case-sensitive, and the first
            // matching column wins over any bound name.
            String name = labels != null ? (String) labels.get(i)
                    : columnNames != null && i < columnNames.length && columnNames[i] != null
                            ? columnNames[i].name : dataTable.getColumn(i).getNameString();
            if (name.equals(column))
                return new ColumnReference(this, i);
        }
        // A bound term that is not a ColumnReference counts as not found.
        ColumnTerm term = bound.get(column);
        return term instanceof ColumnReference ? (ColumnReference) term : null;
    }

    public MetadataTable getDescriptor() {
        return dataTable;
    }

    public void populate(TermList terms) {
        // Appends a reference to every column at the end of the list.
        addColumns(terms, terms.size(), null);
    }

    /** Adds references to the columns not in the set from position next on; returns the next. */
    public int addColumns(TermList terms, int next, HashSet columns) {
        // Columns whose names are in the set are skipped; with three columns, the second's name in
        // the set and next 5, references go to positions 5 and 6, and 7 is returned.
        for (int i = 0; i < dataTable.getColumnCount(); i++)
            if (columns == null || !columns.contains(dataTable.getColumn(i).getNameString()))
                terms.add(next++, new ColumnReference(this, i));
        return next;
    }

    /** Takes the join condition into stage 0. */
    public void merge(BaseTable joined, ColumnTerm condition, HashSet hiddenColumns) {
        // The joined occurrence and the hidden columns do not change what is added.
        stages[0].addCondition(condition);
    }

    /** With no column marked used, all are used. */
    public void prepare() {
        // A mask with any flag set is kept, and an all-false one becomes all true.
        for (boolean used : usedColumns)
            if (used)
                return;
        Arrays.fill(usedColumns, true);
    }

    public ColumnTerm getFilter() {
        return stages[0].otherCondition;
    }

    public void setFilter(ColumnTerm filter) {
        stages[0].otherCondition = filter;
    }

    /** Starts again with one empty stage of each kind. */
    public void reset2() {
        // Old stages and their conditions are dropped, not emptied.
        stages = new ConditionIndexCursor[] { new ConditionIndexCursor(this, false) };
        sourceStages = new ConditionIndexCursor[] { new ConditionIndexCursor(this, false) };
    }

    /** Takes the filters of the occurrences that the join moves under this one. */
    public void join(BaseTable[] between, BaseTable[] above) {
        // Only the occurrences in between are read; above is not used here.
        for (BaseTable t : between)
            stages[0].addCondition(t.getFilter());
    }

    public void initCursor(SessionContext session, ResultMeta meta, ResultMeta[] metas) {
        // The id is the number of cursors the session has open at this point.
        cursorId = session.cursors.open.size();
    }

    public String describeColumn(SessionContext session, int i) {
        // Qualifies by the table's own name, not the alias, e.g. ORDERS.ID.
        return getTableName() + '.' + dataTable.getColumn(i).getNameString();
    }

    /** A cursor over the stored rows of the table that pass stage 0. */
    public RowNavigator openCursor(SessionContext session) {
        // The scan and the filter are taken when the cursor opens, so a later setFilter does not
        // change this cursor.
        final RowMatcher rows = dataTable.scan(session);
        final ColumnTerm filter = getFilter();
        return new RowNavigator() {
            Tuple current;
            Tuple pending;
            boolean beforeFirst = true;

            public boolean next() {
                beforeFirst = false;
                // A row read ahead by hasNext is handed out before the scan is read again.
                if (pending != null) {
                    current = pending;
                    pending = null;
                    currentRow = current.values;
                    return true;
                }
                for (;;) {
                    current = rows.nextTuple();
                    currentRow = current == null ? null : current.values;
                    // currentRow is set to the candidate before filter.test runs. Rows failing the
                    // filter are skipped, a null filter keeps every row, and the end of the scan
                    // stops the loop with false.
                    if (current == null || filter == null || filter.test(session))
                        return current != null;
                }
            }

            public Tuple nextTuple() {
                return next() ? current : null;
            }

            public Object[] nextRow() {
                return next() ? currentRow : null;
            }

            public boolean hasNext() {
                // Reads one passing row ahead into pending, then restores current, currentRow and
                // beforeFirst so the caller's position does not move; while pending is set,
                // further calls read nothing.
                if (pending == null) {
                    Tuple saved = current;
                    boolean wasBeforeFirst = beforeFirst;
                    if (next())
                        pending = current;
                    current = saved;
                    currentRow = saved == null ? null : saved.values;
                    beforeFirst = wasBeforeFirst;
                }
                return pending != null;
            }

            // Clears only the navigator's current tuple; currentRow keeps its last row.
            public void clearState() {
                current = null;
            }

            // Returns false and keeps every column.
            public boolean setProjection(boolean[] projections) {
                return false;
            }

            public void release() {
                rows.release();
            }

            public long getRowId() {
                // Gives 0 when there is no current tuple.
                return current == null ? 0 : current.getRowNumber();
            }

            public boolean isBeforeFirst() {
                return beforeFirst;
            }

            public Tuple getCurrentTuple() {
                return current;
            }

            public Object[] getCurrentRow() {
                return current == null ? null : current.values;
            }

            public Object getValue(int position) {
                return current == null ? null : current.values[position];
            }

            public void setRow(Object[] values) {
                // Needs a current tuple.
                current.values = values;
            }

            public Object getRowKey() {
                return current;
            }

            public void reset() {
                // Releases the scan rather than restarting it; markDone does the same.
                release();
            }

            public int getCursorId() {
                return cursorId;
            }

            public void markDone() {
                rows.release();
            }
        };
    }

    public void propagate(SessionContext session, ArrayList<JoinCandidate> candidates) {
        // Each stage collects its dependencies into candidates, with this occurrence passed along.
        for (ConditionIndexCursor stage : stages)
            stage.collectDependencies(session, candidates, this);
    }

    @SuppressWarnings("rawtypes")
    public void collectConditions(String column, String member, ArrayList out) {
        // Stages without an otherCondition are skipped.
        for (ConditionIndexCursor stage : stages)
            if (stage.otherCondition != null)
                stage.otherCondition.collectConditions(column, member, out);
    }

    public String getTableName() {
        // Uses the table's own name, which describeColumn also uses.
        return dataTable.getName().name;
    }
}
