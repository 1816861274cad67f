/*
 * Holds a table whose columns and rows come from a RoutineInfo or from a ColumnTerm cursor. The
 * constructors accept only certain type codes, and a mode chooses between row caching, an extra
 * index and marks on the routine. resolveColumns takes the columns from the cursor types or from
 * the routine, then setupStorage builds the primary key and index. load fills the rows under the
 * session lock once, and again whenever the routine or cursor is flagged dirty. materialize
 * re-parses the stored query text into a fresh table, and the single-row helpers scan the loaded
 * rows.
 */
package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.sql.error.Errors;
import dratalix.phoenix6_00_1096.sql.lib.ArrayUtil;
import dratalix.phoenix6_00_1096.sql.lib.ColumnList;
import dratalix.phoenix6_00_1096.sql.navigator.ResultBuffer;
import dratalix.phoenix6_00_1096.sql.navigator.RowMatcher;
import dratalix.phoenix6_00_1096.sql.navigator.TableNavigator;
import dratalix.phoenix6_00_1096.sql.persist.RowWriter;
import dratalix.phoenix6_00_1096.sql.result.Result;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

// Table whose rows come from a routine or a cursor
public class DerivedTable extends MetadataTable {
    public static final DerivedTable[] EMPTY_ARRAY = new DerivedTable[0];

    /**
     * Source of columns, keys and rows when set; left null by the first two constructors until
     * bindRoutine assigns it from tableInfo.
     */
    RoutineInfo routine;
    /**
     * Cursor whose fetched rows fill this table; the routine constructor points its table field
     * back at this instance.
     */
    ColumnTerm cursor;
    /**
     * When true, setupStorage makes every column part of the primary key and uses the primary
     * index, and load asks the routine to cache its result.
     */
    boolean cacheRows;
    /**
     * When true and cacheRows is false, setupStorage builds a separate index over all columns
     * instead of reusing the primary one.
     */
    boolean hasIndex;
    /**
     * SQL text that materialize parses again with the session's schema path.
     */
    String queryText;
    /**
     * Supplies the insert, update and delete disabled flags and the routine returned to
     * bindRoutine; null means none of them is disabled.
     */
    TableDef tableInfo;

    int depth;
    /**
     * Required but not sufficient for isMergeableView, which also checks the routine's query
     * shape.
     */
    boolean mergeable = false;
    /**
     * Set in load's finally block, so it becomes true after any load attempt, including one that
     * throws.
     */
    private boolean loaded = false; // Whether rows were already loaded

    /**
     * Only type codes 2, 8, 9, 11, 12 and 13 are accepted; any other code throws the unsupported
     * error 201 before any column is set.
     */
    public DerivedTable(SessionOptions p, NameFactory.Identifier n, int type) {
        super(p, n, type);
        switch (type) {
            case 2:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
                break;
            default:
                throw Errors.unsupported(201, "Table");
        }
    }

    /**
     * Because columnCount is set from columns here, a later resolveColumns returns at once when
     * the list is non-empty, keeping these explicit columns.
     */
    public DerivedTable(SessionOptions p, NameFactory.Identifier n, int type,
        ColumnType[] types, ColumnList columns, int[] keys) {
        this(p, n, type);
        columnTypes = types;
        columnList = columns;
        columnCount = columns.size();
        createPrimaryKey(null, keys, true);
    }

    /**
     * Only type codes 2 and 8 pass. Mode 26 adds an index, 54 caches rows (marking the routine
     * cached if present), 55 marks the routine direct, 57 marks it cached and adds an index; any
     * other mode leaves both flags false.
     */
    public DerivedTable(SessionOptions p,
        NameFactory.Identifier n, int type, RoutineInfo r, ColumnTerm c,
        int mode, int depth) {

        super(p, n, type);
        switch (type) {
            case 2:
            case 8:
                this.routine = r;
                this.cursor = c;
                this.depth = depth;
                switch (mode) {
                    case 26:
                        hasIndex = true;
                        break;
                    case 54:
                        if (routine != null)
                            routine.markCached();
                        cacheRows = true;
                        break;
                    case 55:
                        routine.markDirect();
                        break;
                    case 57:
                        routine.markCached();
                        hasIndex = true;
                        break;
                }
                if (c != null) {
                    c.table = this;
                }
                break;
            default:
                throw Errors.unsupported(201, "Table");
        }
    }

    /*
      Rebind a mergeable query using the session's schema path
     */
    public DerivedTable materialize(SessionContext s) {
        // Returns this table unchanged unless isMergeableView holds; otherwise the bound copy
        // replaces it.
        DerivedTable t = this;
        if (isMergeableView()) {
            StatementBinder b = new StatementBinder(s,
                    new SqlQuery(s.databaseContext), s.settings.schemaPath);
            b.reset(queryText);
            b.parse();
            DerivedTable d = b.bindTable(identifier, 23);
            RoutineInfo r = d.routine;
            // The new routine is bound to the session before initialize runs on the new table.
            r.bind(s);
            // Column list, sort order and fetch range come from this table, so names set by
            // renameColumns survive the rebind.
            d.columnList = this.columnList;
            d.columnCount = this.columnList.size();
            d.sortOrder = this.sortOrder;
            d.fetchRange = this.fetchRange;
            d.tableInfo = tableInfo;
            d.initialize();
            t = d;
        }
        return t;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public boolean isDerived() {
        return true;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public boolean isInsertable() {
        // A disabled flag in tableInfo wins; otherwise the routine decides, and without a routine
        // the table is never insertable.
        if (tableInfo != null && tableInfo.insertDisabled)
            return false;
        return routine == null ? false : routine.isInsertable();
    }

    @Override
    public boolean isUpdatable() {
        if (tableInfo != null && tableInfo.updateDisabled)
            return false;
        return routine == null ? false : routine.isUpdatable();
    }

    @Override
    public int[] getKeys() {
        // Routine keys take precedence; defaultKeyColumns is used only when no routine is
        // attached.
        if (routine != null)
            return routine.getRoutineKeys();
        return defaultKeyColumns;
    }

    @Override
    public boolean isInsertDisabled() {
        if (tableInfo != null)
            return tableInfo.insertDisabled;
        else
            return false;
    }

    @Override
    public boolean isUpdateDisabled() {
        if (tableInfo != null)
            return tableInfo.updateDisabled;
        else
            return false;
    }

    @Override
    public boolean isDeleteDisabled() {
        if (tableInfo != null)
            return tableInfo.deleteDisabled;
        else
            return false;
    }

    @Override
    public MetadataTable getBaseTable() {
        // With no routine this table is its own base table.
        return routine == null ? this : routine.getBaseTable();
    }

    @Override
    public int[] getRoutineKeys() {
        return routine == null ? null : routine.getRoutineKeys();
    }

    @Override
    public RoutineInfo getRoutine() {
        return routine;
    }

    @Override
    public ColumnTerm getCursor() {
        return cursor;
    }

    @Override
    public void resolveColumns() {
        // A positive count means columns were already resolved, so storage is not built a second
        // time.
        if (columnCount > 0)
            return;
        // Build list of columns
        if (cursor != null && columnCount == 0) {
            // Cursor columns get positional predefined names, one per type in cursor.types.
            TableFactory.addColumns(this, cursor.types);
            setupStorage();
        }
        // If both sources are set, the routine's list replaces the cursor columns and setupStorage
        // runs again.
        if (routine != null) {
            columnList = routine.getColumnList();
            columnCount = routine.getColumnCount();
            setupStorage();
        }
    }

    // Rename result table
    public void renameColumns(NameFactory.Identifier identifiers[]) {
        // Columns are resolved first so the list exists; a null array keeps the current names.
        resolveColumns();
        if (identifiers != null) {
            // The count must match exactly, otherwise error 5593 is thrown before any column is
            // renamed.
            if (identifiers.length != columnList.size()) {
                throw Errors.error(5593);
            }
            for (int i = 0; i < columnCount; i++) {
                // Both the list entry's name and the column's own identifier are replaced, keeping
                // the two in step.
                columnList.rename(i, identifiers[i].name);
                ((Column) columnList.get(i)).setIdentifier(identifiers[i]);
            }
        }
    }

    private void setupStorage() {
        // For three columns the key array is {0, 1, 2}. With cacheRows it becomes the primary key
        // and the primary index serves as index; with only hasIndex the primary key gets null
        // positions and a separate index uses the array.
        int keys[] = null;
        if (cacheRows || hasIndex) {
            keys = new int[getColumnCount()];
            ArrayUtil.fillSequence(keys);
        }
        int primaryKeys[] = cacheRows ? keys : null;
        // Skipped when key positions already exist, such as after the explicit-columns
        // constructor.
        if (keyPositions == null)
            createPrimaryKey(null, primaryKeys, false);

        if (cacheRows) {
            index = primaryIndex();
        } else
        if (hasIndex) {
            index = buildIndex(null, keys);
        }
    }

    void markDirty() {
        // Flags every attached source so the next load or refresh reruns instead of returning
        // early.
        if (cursor != null)
            cursor.dirty = true;
        if (routine != null)
            routine.dirty = true;
    }

    boolean isDirty() {
        // When both sources exist, the cursor's flag decides and the routine's is ignored.
        if (cursor != null)
            return cursor.dirty;
        else
        if (routine != null)
            return routine.dirty;
        return false;
    }

    boolean hasRows(SessionContext b) {
        // A new navigator is created on every call.
        return createNavigator(b).hasRows(b);
    }

    // Bind routine from the table definition
    void bindRoutine() {
        // tableInfo must be non-null here.
        routine = tableInfo.getRoutine();
    }

    public void materializeViews(SessionContext s) {
        // Every CachedView among the routine's tables is materialized and marked loaded while the
        // session lock is held; the finally block releases the lock and clears the updating flag
        // even if one fails.
        s.locks.lock();
        try {
            s.setUpdating(true);
            for (final BaseTable t : routine.getTables()) {
                if (t instanceof CachedView) {
                    CachedView vt = (CachedView) t;
                    vt.materialize(s);
                    vt.setLoaded(true);
                }
            }
        } finally {
            s.locks.unlock();
            s.setUpdating(false);
        }
    }

    @Override
    public void load(SessionContext s) {
        // Returns without work only when a previous load ran and no source is dirty.
        if (loaded && !isDirty())
            return;
        s.locks.lock();
        try {
            // Fetch rows to result table
            if (cursor != null) {
                // Cursor rows go straight to the session's writer for this table; the early return
                // still runs the finally block, which records the load.
                RowWriter w = s.rowWriters.getRowWriter(this);
                cursor.fetchRows(s, w);
                return;
            }
            // The cache request must be set before execute so that this run's result is cached.
            if (cacheRows)
                routine.cacheResult = true;
            s.setUpdating(true);

            // Execute routine
            Result r = routine.execute(s, 0);

            // Load rows
            RowWriter w = s.rowWriters.getRowWriter(this);
            // Rows are copied into the table first, then the result's data is released.
            loadRows(s, w, r);
            r.getData().release();
        } finally {
            s.locks.unlock();
            loaded = true; // Record that the table was loaded.
            s.setUpdating(false);
        }
    }

    @Override
    public void refresh(SessionContext s) {
        // Do a refresh if needed
        if (isDirty())
            load(s);
    }

    public boolean isMergeableView() {
        // Mergeable only when flagged and backed by a RoutineQuery with no grouping, DISTINCT or
        // limit.
        if (!mergeable || !(routine instanceof RoutineQuery)) {
            return false;
        }
        RoutineQuery query = (RoutineQuery) routine;
        return !query.hasGrouping && !query.hasDistinct && !query.hasLimit;
    }

    public Object[] getSingleRow(SessionContext s) {
        // One row returns that row's data; two or more throw error 3201; no rows gives an array of
        // nulls, e.g. three nulls for a three-column table.
        RowMatcher m = scan(s);
        Object result[];
        if (m.hasNext()) {
            Row r = m.nextRow();
            if (m.hasNext()) {
                throw Errors.error(3201);
            }
            result = r.getData();
        }
        else
            result = new Object[getColumnCount()];

        return result;
    }

    public Object getSingleValue(SessionContext s) {
        // Returns the first column of that row, which is null when the table is empty.
        return getSingleRow(s)[0];
    }

    public ResultBuffer createNavigator(SessionContext s) {
        return new TableNavigator(s, this);
    }

    public void setQueryText(String q) {
        queryText = q;
    }
}
