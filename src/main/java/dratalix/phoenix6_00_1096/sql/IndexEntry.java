package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.sql.persist.RowWriter;

/**
 * A row as an index holds it: numbered by its position in the store it came from.
 */
public class IndexEntry extends Tuple {

    final RowWriter store;

    public IndexEntry(MetadataTable2 table, Object[] values, int position, RowWriter store) {
        super(table, values);
        this.store = store;
        setRowNumber(position);
    }
}
