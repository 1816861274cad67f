/*
 * Reads and writes the rows of a table described by TableMeta through the connection the session
 * returns for that metadata. Each operation builds a Batch, sends it with executeBatch and turns
 * the connection's row errors into SqlException, except fetchAll, which returns them per row.
 * Column lists put key columns first so that output positions line up with keyPositions.
 * reloadFromQuery and upsertRow look rows up in the primary index and pass matches to
 * target.refreshRow, while maxCounter keeps the largest counter reported.
 */
package dratalix.phoenix6_00_1096.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dratalix.phoenix6_00_1096.api.Assert;
import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.io.Batch;
import dratalix.phoenix6_00_1096.api.io.ResultCursor;
import dratalix.phoenix6_00_1096.api.io.RowError;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.Entity;
import dratalix.phoenix6_00_1096.api.metadata.IndexMetadata;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.api.query.Expression;
import dratalix.phoenix6_00_1096.sql.error.Errors;
import dratalix.phoenix6_00_1096.sql.index.Index;
import dratalix.phoenix6_00_1096.sql.navigator.RowCursor;
import dratalix.phoenix6_00_1096.sql.navigator.RowMatcher;
import dratalix.phoenix6_00_1096.sql.navigator.RowSet;

// Table backed by TableMeta metadata; rows are read and written
// through the session's connection for that table.

public class MetadataTable2 extends MetadataTable {
    /**
     * Metadata handed to every connection call; the package constructor looks it up by this
     * table's name.
     */
    public TableMeta table;
    public long maxCounter; // highest counter passed to updateCounter

    MetadataTable2(SessionOptions p, NameFactory.Identifier n, int type) {
        super(p, n, type);
        // Both constructors mark the table persistent.
        persistent = true;
        table = p.tableMetadata.lookup(n);
    }

    // Initialize base using existing TableMeta
    public MetadataTable2(SessionOptions p, NameFactory.Identifier n, TableMeta table) {
        super(p, n, 9);
        persistent = true;
        this.table = table;
    }

    // Return a copy of this table
    MetadataTable2 copyWithColumns(SessionContext session, int columns) {
        // The int argument becomes the copy's type code, and the copy looks up its metadata by
        // identifier instead of sharing this table's field.
        MetadataTable2 t = new MetadataTable2(databaseContext, identifier, columns);
        for (int i = 0; i < columnCount; i++) {
            t.addColumn(getColumn(i));
        }
        // Index 0's identifier names the new primary key over the same key positions; indexes from
        // 1 on are added after it.
        t.createPrimaryKey(getIndex(0).getIdentifier(), keyPositions, true);
        t.selectCondition = selectCondition;
        for (int i = 1; i < getIndexCount(); i++) {
            t.addIndex(session, getIndex(i), -1, 0);
        }
        t.fetchRange = fetchRange;
        return t;
    }

    // Set metadata for this table without changing other fields.
    public void setTable(TableMeta table) {
        this.table = table;
    }

    // Return metadata for this table.
    @Override
    public TableMeta getTable() {
        return table;
    }

    // Fetch a single row; values holds its keys on entry
    // and receives the fetched columns.
    void fetchInto(SessionContext session, Object values[],
        IndexMetadata index, boolean mask[]) throws SqlException {

        // values acts as both the lookup key and the output buffer, so its length must cover every
        // column position.
        ColumnMetadata cols[] = selectedColumns(mask);
        Batch b = new Batch(1, table, cols, index, null, 1);
        b.addMappedRow(values);
        // A count of 1 means the single row came back; its fields are written into values at the
        // positions listed in b.keyIndexes.
        if (session.getConnection(table).executeBatch(b) == 1) {
            int keys[] = b.keyIndexes;
            Object row[] = b.rows[0];
            for (int i = 0; i < keys.length; i++)
                values[keys[i]] = row[i];
            if (progress.tick())
                ;
        } else {
            // On failure exactly one row error is expected, and its message, SQL state and code
            // are rethrown.
            Assert.check(b.getErrorCount() == 1);
            RowError err = b.getError(0);
            throw new SqlException(null,
                err.getMessage(), err.getSqlState(),
                err.getErrorCode());
        }
    }

    // Fetch selected columns for each row of s.
    // Each row of s holds its keys on entry.
    SqlException[] fetchAll(SessionContext session,
        RowSet s, IndexMetadata index, boolean mask[], RowSet result)
        throws SqlException {

        // s is walked twice, once to fill the batch and once to copy output, so it is reset before
        // each pass; output row i belongs to the i-th row of s.
        ColumnMetadata cols[] = selectedColumns(mask);
        int count = s.getSize();
        // One slot per input row, left null unless the connection reported an error for that row.
        SqlException err[] = new SqlException[count];
        Batch b = new Batch(1, table,
                cols, index, null, count);

        // Create batch input
        s.reset();
        while (s.hasNext())
            b.addMappedRow(s.nextValues());

        // Execute,  and copy output to rowset
        session.getConnection(table).executeBatch(b);

        s.reset();
        int i = 0;
        while (s.hasNext()) {
            Object row[] = b.rows[i];
            Object data[] = s.nextValues();
            Object rowRef[] = null;
            // A fresh array per row keeps entries added to result from sharing storage; it is
            // added even when every value is null.
            if (result != null)
                rowRef = new Object[keyPositions.length];
            boolean found = false;
            for (int j = 0; j < keyPositions.length; j++) {
                int pos = keyPositions[j];
                Object value = row[j];
                // Null output values leave the input data unchanged; output field j maps to column
                // keyPositions[j].
                if (value != null) {
                    data[pos] = value;
                    if (rowRef != null) {
                        rowRef[j] = value;
                    }
                    found = true;
                }
            }
            if (rowRef != null)
                result.add(rowRef);

            if (found) {
                if (progress.tick()) {
                }
            }
            i++;
        }

        // Copy errors from output to error array
        int errcount = b.getErrorCount();
        for (i = 0; i < errcount; i++) {
            RowError e = b.getError(i);
            // The reported row number is used directly as the index into err, so it must lie
            // within the input row count.
            err[e.getRowNumber()] = new SqlException(null,
                e.getMessage(), e.getSqlState(), e.getErrorCode());
        }
        return err;
    }

    // Key columns first, then the masked columns that are not keys
    private ColumnMetadata[] selectedColumns(boolean mask[]) {
        // Counts the masked columns plus the key columns left out of the mask; mask must cover
        // every key position.
        int count = 0;
        for (int i = count; i < mask.length; i++)
            if (mask[i]) {
                count += 1;
            }

        for (int i = 0; i < keyPositions.length; i++)
            if (!mask[keyPositions[i]])
                count += 1;

        ColumnMetadata cols[] =
                new ColumnMetadata[count];
        int i = 0, j;
        // Example: mask {true, false, true} with key {1} gives count 3 and columns [1, 0, 2], keys
        // first and then masked non-key columns in order.
        for (j = 0; j < keyPositions.length; j++)
            cols[j] = table.getColumn(keyPositions[j]);

        for (int k = 0; k < mask.length; k++) {
            if (mask[k]) {
                ColumnMetadata c = table.getColumn(k);
                // binarySearch relies on keyPositions being sorted in ascending order.
                if (Arrays.binarySearch(keyPositions,
                    c.getOrdinal()) < 0)
                    cols[j++] = table.getColumn(k);
            }
        }
        return cols;
    }

    // Write rows through the table's connection.
    int writeRows(SessionContext session, RowCursor s) {
        int size = s.getSize();
        AbstractConnection c =
                session.getConnection(table);

        // Only key column values are sent, in the order of getKeyColumns, each read from the row
        // by the column's ordinal.
        ColumnMetadata cols[] = table.getKeyColumns();
        Batch b = new Batch(2, table, cols,
                null, null, size);
        s.reset();
        while (s.next()) {
            Row row = s.getCurrentRow();
            Object rowData[] = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                rowData[i] = row.values[cols[i].getOrdinal()];
            }
            b.addRawRow(rowData);
        }

        // Execute
        int count = c.executeBatch(b);

        if (count > 0) {
            if (progress.tick()) {
            }
        }

        if (b.getErrorCount() > 0) {
            RowError err = b.getError(0);
            throw new SqlException(null,
                err.getMessage(), err.getSqlState(),
                err.getErrorCode());
        }
        return count;
    }

    /**
     * Passes a batch built by the caller to the connection without looking at its errors; the
     * caller has to check them.
     */
    int executeBatch(SessionContext session, Batch b) {
        AbstractConnection c =
                session.getConnection(table);
        int count = c.executeBatch(b);
        if (count > 0) {
            if (progress.tick()) {
            }
        }
        return count;
    }

    int writeRowsByKeys(SessionContext session,
        RowCursor s, RowSet updates, int[] keys) {
        int size = s.getSize();
        AbstractConnection c =
                session.getConnection(table);

        // The batch columns are the key columns followed by the requested columns that are not
        // keys.
        ColumnMetadata cols[] = withColumns(keys);
        Batch b = new Batch(3, table, cols,
                null, null, size);
        ColumnMetadata keys2[] = table.getKeyColumns();
        Object rowData[] = new Object[keys2.length];

        s.reset();
        while (s.next()) {
            Row row = s.getCurrentRow();
            Object newData[] = s.getNewValues();
            for (int i = 0; i < keys2.length; i++) {
                // Each row's current key values are read by ordinal and sent together with the
                // cursor's new values.
                rowData[i] = row.values[keys2[i].getOrdinal()];
            }
            b.addUpdatedRow(rowData, newData);
        }

        // Execute
        int count = c.executeBatch(b);

        if (count > 0) {
            if (progress.tick()) {
            }
        }

        if (b.getErrorCount() > 0) {
            RowError err = b.getError(0);
            throw new SqlException(null,
                err.getMessage(), err.getSqlState(),
                err.getErrorCode());
        }
        return count;
    }

    ColumnMetadata[] withColumns(int keys[]) {
        // Example: key columns [c0] with keys {2, 0, 3} give [c0, c2, c3]; a column already
        // present, by equals, is not added again.
        List<ColumnMetadata> columns = new ArrayList(table.getColumnCount());
        columns.addAll(Arrays.asList(table.getKeyColumns()));
        for (int key : keys) {
            ColumnMetadata c = table.getColumn(key);
            if (!columns.contains(c)) {
                columns.add(c);
            }
        }
        return columns.toArray(new ColumnMetadata[columns.size()]);
    }

    // Check for writability.
    public void requireWritable(int[] columns) {
        // Stops at the first column that is not updateable and throws error 5558 with its
        // qualified name.
        for (int c : columns) {
            ColumnMetadata col = table.getColumn(c);
            if (!col.isUpdateable()) {
                String qn = "";
                TableMeta t = col.getTable();
                if (t != null) {
                    Entity o = t.getSchema();
                    if (o != null) {
                        String ofs = o.getName();
                        if (ofs != null && ofs.length() > 0) {
                            // Null or empty parts are skipped, so schema s, table t, column c
                            // gives "s.t.c", and no schema gives "t.c".
                            qn += ofs;
                            qn += ".";
                        }
                    }

                    String tfs = t.getName();
                    if (tfs != null && tfs.length() > 0) {
                        qn += tfs;
                        qn += ".";
                    }
                }

                String fs = col.getName();
                if (fs != null && fs.length() > 0) {
                    qn += fs;
                }

                throw Errors.error(5558, qn);
            }
        }
    }

    // For each key returned by the query, pass the matching row to target
    public void reloadFromQuery(SessionContext session, Expression expr, long counter) {
        // Each result row holds key values in field order; the first matching row in target is
        // refreshed, keys with no match are skipped, and the cursor is closed even on error.
        ResultCursor r = session.getConnection(table).queryRows(table, expr, counter);
        try {
            // The key array is sized once from the field count and refilled for each result row.
            Object[] keys = new Object[r.getFieldCount()];
            Index index = primaryIndex();
            while (r.read()) {
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = r.getValue(i);
                }
                RowMatcher matches = index.find(session, target, keys);
                if (matches.hasNext()) {
                    target.refreshRow(session, matches.nextRow());
                }
            }
        } finally {
            r.close();
        }
    }

    void upsertRow(SessionContext session, Object row[]) throws SqlException {

        Index index = primaryIndex();
        // The whole row serves as the lookup key; only an existing match is refreshed, and nothing
        // happens when none is found.
        RowMatcher matches = index.find(session, target, row);
        if (matches.hasNext()) {
            Row r = matches.nextRow();
            target.refreshRow(session, r);
        }
    }

    void updateCounter(long c) {
        // Smaller or equal values are ignored, so maxCounter only grows from its default of 0.
        if (c > maxCounter)
            maxCounter = c;
    }
}
