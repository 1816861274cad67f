package dratalix.phoenix6_00_1096.sql.navigator;

/**
 * A list of value rows, read from the start after reset.
 */
public interface RowSet {

    int getSize();

    void reset();

    boolean hasNext();

    Object[] nextValues();

    void add(Object[] values);
}
