/*
 * Keeps rows in an in-memory list ordered by the index columns, following each column's descending
 * and nulls-last flags. Insert places a row after every row whose key is not greater, so equal
 * keys stay in arrival order. Lookups scan the whole list and collect matches into a list that a
 * RowMatcher walks.
 */
package dratalix.phoenix6_00_1096.sql.index;

import java.util.ArrayList;
import java.util.List;

import dratalix.phoenix6_00_1096.sql.IndexEntry;
import dratalix.phoenix6_00_1096.sql.MetadataTable2;
import dratalix.phoenix6_00_1096.sql.NameFactory;
import dratalix.phoenix6_00_1096.sql.Row;
import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.phoenix6_00_1096.sql.Tuple;
import dratalix.phoenix6_00_1096.sql.navigator.RowMatcher;
import dratalix.phoenix6_00_1096.sql.persist.RowWriter;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * An index that keeps its rows sorted by the index columns; equal keys keep arrival order.
 */
public class SortedIndex implements Index {

    private final NameFactory.Identifier name;
    private final int[] columns;
    private final boolean[] descending;
    private final boolean[] nullsLast;
    private final ColumnType[] types;
    /**
     * Kept sorted by compare over all index columns; matching scans it fully, so the order only
     * fixes the order of results.
     */
    private final List<Row> rows = new ArrayList<Row>();

    public SortedIndex(NameFactory.Identifier name, long id, MetadataTable2 table, int[] columns,
            boolean[] descending, boolean[] nullsLast, ColumnType[] types, boolean primaryKey,
            boolean unique, boolean constraint, boolean forward) {
        this.name = name;
        this.columns = columns;
        this.descending = descending;
        this.nullsLast = nullsLast;
        this.types = types;
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public int[] getColumnIds() {
        return columns;
    }

    @Override
    public NameFactory.Identifier getName() {
        return name;
    }

    @Override
    public NameFactory.Identifier getIdentifier() {
        return name;
    }

    /** Compares the first n index columns of a row with a key of at least n values. */
    private int compare(Object[] row, Object[] key, int n, boolean keyIsRow) {
        for (int i = 0; i < n; i++) {
            Object a = row[columns[i]];
            // When keyIsRow is set, the key is a whole row read by column id; otherwise its values
            // are in index-column order.
            Object b = keyIsRow ? key[columns[i]] : key[i];
            int c;
            if (a == null || b == null)
                c = a == b ? 0 : ((a == null) != nullsLast[i]) != descending[i] ? -1 : 1;
            else
                c = types[i].compare(null, a, b);
            if (c != 0)
                return descending[i] ? -c : c;
        }
        return 0;
    }

    public void insert(SessionContext session, RowWriter store, IndexEntry entry) {
        insert(entry);
    }

    /** Adds the row after the rows with keys up to its own. */
    public void insert(Row row) {
        int i = rows.size();
        // Walks back from the end past only strictly greater keys. For example, inserting 2 into
        // keys [1,2,2,3] stops at position 3, after the existing 2s.
        while (i > 0 && compare(rows.get(i - 1).values, row.values, columns.length, true) > 0)
            i--;
        rows.add(i, row);
    }

    @Override
    public RowMatcher find(SessionContext session, RowWriter store, Object[] key) {
        // A null key gives n = 0, so every row matches. A shorter key matches a prefix of the
        // index columns, and values beyond the column count are ignored.
        return matching(key, key == null ? 0 : Math.min(key.length, columns.length), false);
    }

    @Override
    public RowMatcher search(SessionContext session, RowWriter store, Object[] row) {
        return matching(row, columns.length, true);
    }

    private RowMatcher matching(Object[] key, int n, boolean keyIsRow) {
        final List<Row> found = new ArrayList<Row>();
        for (Row r : rows)
            if (compare(r.values, key, n, keyIsRow) == 0)
                found.add(r);
        return new RowMatcher() {
            int next;

            public boolean hasNext() {
                return next < found.size();
            }

            public Row nextRow() {
                // Returns null once exhausted instead of throwing.
                return hasNext() ? found.get(next++) : null;
            }

            public Tuple nextTuple() {
                Row r = nextRow();
                // A plain Row is wrapped in a new Tuple with no table and row number 0.
                return r instanceof Tuple ? (Tuple) r : r == null ? null : new Tuple(null, r.values);
            }

            public void release() {
                // Skips any remaining rows, so hasNext is false from here on.
                next = found.size();
            }
        };
    }
}
