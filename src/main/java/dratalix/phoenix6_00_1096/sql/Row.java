/*
 * Wraps a row's values in an array that getData returns as is, without copying.
 */
package dratalix.phoenix6_00_1096.sql;

/**
 * A stored row.
 */
public class Row {

    public Object[] values;

    public Row(Object[] values) {
        this.values = values;
    }

    public Object[] getData() {
        return values;
    }
}
