package dratalix.phoenix6_00_1096.sql.persist;

import java.util.ArrayList;
import java.util.List;

import dratalix.phoenix6_00_1096.sql.MetadataTable;
import dratalix.phoenix6_00_1096.sql.Row;
import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.phoenix6_00_1096.sql.Tuple;
import dratalix.phoenix6_00_1096.sql.index.SortedIndex;

/**
 * The in-memory row store of an engine table; inserted rows go into the table's indexes.
 */
public class RowWriter {

    private final MetadataTable table;
    private final List<Row> rows = new ArrayList<Row>();

    public RowWriter(MetadataTable table) {
        this.table = table;
    }

    /** A new row of the table, numbered in arrival order. */
    public Object createRow(SessionContext session, Object[] values, boolean temporary) {
        Tuple t = new Tuple(null, values);
        t.setRowNumber(rows.size());
        return t;
    }

    public void insert(SessionContext session, Tuple row) {
        rows.add(row);
        for (int i = 0; i < table.getIndexCount(); i++)
            ((SortedIndex) table.getIndex(i)).insert(row);
    }

    /** Puts a row that was read again back in place of its stored copy. */
    public void refreshRow(SessionContext session, Row row) {
        int i = rows.indexOf(row);
        if (i >= 0)
            rows.set(i, row);
    }
}
