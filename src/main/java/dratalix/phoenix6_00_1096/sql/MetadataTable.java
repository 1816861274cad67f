/*
 * Holds a table's column types and column list, its indexes (the primary key at position 0) and a
 * row store that is created on first use. Columns arrive one at a time: addColumn grows
 * columnTypes and advances columnCount only when the column list accepts the column. Keys must be
 * built after their columns, because buildIndex reads types from columnTypes by position. If no
 * key was set, initialize or completeColumns creates a primary index on no columns. scan opens the
 * store and searches it with that index, and addRow and loadRows insert through a given writer;
 * most kind queries answer false or null here.
 */
package dratalix.phoenix6_00_1096.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dratalix.phoenix6_00_1096.api.core.StorageDefinition;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.sql.index.Index;
import dratalix.phoenix6_00_1096.sql.index.SortedIndex;
import dratalix.phoenix6_00_1096.sql.lib.ColumnList;
import dratalix.phoenix6_00_1096.sql.navigator.RowMatcher;
import dratalix.phoenix6_00_1096.sql.navigator.ResultBuffer;
import dratalix.phoenix6_00_1096.sql.persist.RowWriter;
import dratalix.phoenix6_00_1096.sql.result.Result;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * An engine table: columns, keys, indexes and an in-memory row store. Subclasses are derived,
 * remote (adapter-backed) and information tables.
 */
public class MetadataTable {

    public final SessionOptions database;
    public final SessionOptions databaseContext;
    public final NameFactory.Identifier identifier;
    public final NameFactory.Identifier tableName;
    public final NameFactory.Identifier schemaName;
    final int tableType;
    /**
     * After setColumnCount this array can be longer than columnCount; only the first columnCount
     * entries hold types.
     */
    public ColumnType[] columnTypes = new ColumnType[0];
    public ColumnList columnList = new ColumnList();
    /**
     * This is the number of accepted columns, and also the next free slot in columnTypes.
     */
    public int columnCount;
    public int[] defaultKeyColumns;
    /**
     * This stays null until a key is created; initialize, completeColumns and createKey test that
     * null to decide whether a primary key is still needed.
     */
    public int[] keyPositions;
    public int[] sequenceColumns;
    public Object sortOrder;
    public Object fetchRange;
    public Object selectCondition;
    public Index index;
    public RowWriter store;
    public RowWriter target;
    public boolean persistent;
    public final Progress progress = new Progress();
    /**
     * Position 0 is the primary index once one exists; the other indexes follow in the order they
     * were added.
     */
    private final List<Index> indexes = new ArrayList<Index>();
    private StorageDefinition storage;
    private int[] extraColumns;
    private boolean populated;

    /** Counts the rows that a statement moved. */
    public static final class Progress {
        long count;

        /** Counts one step; true every thousandth. */
        public boolean tick() {
            // It returns true on counts 1000, 2000 and so on, so a caller can act once per
            // thousand rows.
            return ++count % 1000 == 0;
        }
    }

    public MetadataTable(SessionOptions database, NameFactory.Identifier name, int tableType) {
        this.database = database;
        this.databaseContext = database;
        this.identifier = name;
        this.tableName = name;
        // There is no schema when the table has no name.
        this.schemaName = name == null ? null : name.schema;
        this.tableType = tableType;
    }

    public int getId() {
        // A table without an identifier has id 0.
        return identifier == null ? 0 : identifier.hashCode();
    }

    public NameFactory.Identifier getIdentifier() {
        return identifier;
    }

    public NameFactory.Identifier getName() {
        return identifier;
    }

    public NameFactory.Identifier getSchema() {
        return schemaName;
    }

    public TableMeta getTable() {
        return null;
    }

    public StorageDefinition getStorage() {
        return storage;
    }

    // ------------------------------------------------------------------ columns

    public int getColumnCount() {
        return columnCount;
    }

    /** Makes room for count columns, which addColumn then appends. */
    public void setColumnCount(int count) {
        // This only grows the array, keeping existing types; it never shrinks it and leaves
        // columnCount unchanged.
        if (columnTypes.length < count)
            columnTypes = Arrays.copyOf(columnTypes, count);
    }

    public void addColumn(Column column) {
        // When the list's add returns false, the column gets no type slot and columnCount does not
        // move.
        if (!columnList.add(column.getNameString(), column))
            return;
        // If setColumnCount did not reserve room, the array grows by exactly one slot.
        if (columnTypes.length <= columnCount)
            columnTypes = Arrays.copyOf(columnTypes, columnCount + 1);
        columnTypes[columnCount++] = column.type;
    }

    /** A column of the adapter's table metadata, named under the given table. */
    public void addColumn(SessionOptions options, NameFactory.Identifier table, ColumnMetadata column) {
        // The column name is created under the given table rather than this table's identifier.
        NameFactory.Identifier name = options.names.createColumnOf(table, column.getName(), true);
        addColumn(new Column(name, column.getDefinition().getDataType(), column.isNullable(),
                column.isKey(), column.getDefaultValue()));
    }

    public void appendColumn(Column column) {
        addColumn(column);
    }

    /** Gives the columns that have none the key of all columns. */
    public void completeColumns() {
        if (keyPositions == null)
            createPrimaryKey(null, null, false);
    }

    public Column getColumn(int i) {
        // The cast holds because addColumn stores Column objects under their names.
        return (Column) columnList.get(i);
    }

    public ColumnDef getColumnDef(int i) {
        return getColumn(i);
    }

    public ColumnDefinition getColumnDefinition(int i) {
        return getColumn(i);
    }

    public Column[] getColumns() {
        Column[] columns = new Column[columnCount];
        for (int i = 0; i < columnCount; i++)
            columns[i] = getColumn(i);
        return columns;
    }

    public void setExtraColumns(SessionContext session, int[] columns) {
        this.extraColumns = columns;
    }

    // ------------------------------------------------------------------ keys and indexes

    /** The primary key on the given columns (none: an index on no columns), index 0. */
    public void createPrimaryKey(NameFactory.Identifier name, int[] columns, boolean unique) {
        // A null column list becomes an empty array, and defaultKeyColumns shares that same array.
        keyPositions = columns == null ? new int[0] : columns;
        defaultKeyColumns = keyPositions;
        Index pk = buildIndex(name, keyPositions);
        // Replacing slot 0 keeps any secondary indexes at positions 1 and up.
        if (indexes.isEmpty())
            indexes.add(pk);
        else
            indexes.set(0, pk);
    }

    public void createKey(NameFactory.Identifier name, int[] columns, boolean unique) {
        // The first key on a table becomes its primary key; later keys are appended.
        if (keyPositions == null)
            createPrimaryKey(name, columns, unique);
        else
            indexes.add(buildIndex(name, columns == null ? new int[0] : columns));
    }

    public Index primaryIndex() {
        return indexes.isEmpty() ? null : indexes.get(0);
    }

    public Index getPrimaryIndex() {
        return primaryIndex();
    }

    /** An index on the columns, ascending with nulls first; not added to the table. */
    public Index buildIndex(NameFactory.Identifier name, int[] columns) {
        // Every position in columns must be below columnTypes.length, or this throws.
        ColumnType[] types = new ColumnType[columns.length];
        for (int i = 0; i < columns.length; i++)
            types[i] = columnTypes[columns[i]];
        // A default index name is created only for a named table; otherwise the index stays
        // unnamed.
        if (name == null && identifier != null)
            name = database.names.createIndex(identifier);
        // A single all-false array of the column count serves both flag arguments.
        boolean[] flags = new boolean[columns.length];
        // The table is passed only when it is a MetadataTable2, otherwise null.
        return new SortedIndex(name, database.ids.nextId(),
                this instanceof MetadataTable2 ? (MetadataTable2) this : null, columns, flags, flags,
                types, false, false, false, true);
    }

    public Index getIndex(int i) {
        return indexes.get(i);
    }

    public int getIndexCount() {
        return indexes.size();
    }

    /** Adds an index on the columns of the given one. */
    public void addIndex(SessionContext session, Index model, int position, int flags) {
        // Position and flags are ignored, and the new index always goes at the end.
        indexes.add(buildIndex(model.getName(), model.getColumnIds()));
    }

    // ------------------------------------------------------------------ rows

    public void initialize() {
        if (keyPositions == null)
            createPrimaryKey(null, null, false);
    }

    public RowWriter openStore(SessionContext session) {
        // The store is created once and then reused by scan and by later calls.
        if (store == null)
            store = new RowWriter(this);
        return store;
    }

    /** All stored rows in primary key order. */
    public RowMatcher scan(SessionContext session) {
        // A key must exist first, through initialize or createKey, because primaryIndex is null on
        // a table with no indexes.
        return primaryIndex().find(session, openStore(session), null);
    }

    public Object[] newRow() {
        // Every value starts as null, and the array has one slot per accepted column.
        return new Object[columnCount];
    }

    public void addRow(SessionContext session, RowWriter out, Object[] row) {
        out.insert(session, (Tuple) out.createRow(session, row, false));
    }

    /** Stores the rows of a result. */
    void loadRows(SessionContext session, RowWriter out, Result result) {
        ResultBuffer rows = result.getData();
        // Resetting first makes the loop read the buffer from its first row, whatever was read
        // before.
        rows.reset();
        while (rows.next())
            addRow(session, out, rows.getCurrent());
    }

    public void setPopulated(boolean populated) {
        this.populated = populated;
    }

    /** Rows stay in memory, so there is nothing to write back. */
    public void flush(RowWriter out) {
    }

    // ------------------------------------------------------------------ kinds

    public boolean isDerived() {
        return false;
    }

    public boolean isWritable() {
        return false;
    }

    public boolean isInsertable() {
        return false;
    }

    public boolean isUpdatable() {
        return false;
    }

    public int[] getKeys() {
        return keyPositions;
    }

    public boolean isInsertDisabled() {
        return false;
    }

    public boolean isUpdateDisabled() {
        return false;
    }

    public boolean isDeleteDisabled() {
        return false;
    }

    public MetadataTable getBaseTable() {
        // A plain table is its own base table; RoutineInfo reads keys through this.
        return this;
    }

    public int[] getRoutineKeys() {
        return null;
    }

    public RoutineInfo getRoutine() {
        return null;
    }

    public ColumnTerm getCursor() {
        return null;
    }

    public void resolveColumns() {
    }

    public void load(SessionContext session) {
    }

    public void refresh(SessionContext session) {
    }
}
