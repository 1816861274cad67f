package dratalix.phoenix6_00_1096.sql;

/**
 * A row of an engine table with its number in arrival order.
 */
public class Tuple extends Row {

    final MetadataTable2 table;
    private long rowNumber;

    public Tuple(MetadataTable2 table, Object[] values) {
        super(values);
        this.table = table;
    }

    public void setRowNumber(long rowNumber) {
        this.rowNumber = rowNumber;
    }

    public long getRowNumber() {
        return rowNumber;
    }
}
