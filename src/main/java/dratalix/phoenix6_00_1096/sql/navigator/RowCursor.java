package dratalix.phoenix6_00_1096.sql.navigator;

import dratalix.phoenix6_00_1096.sql.Row;

/**
 * The rows that a statement changes, each with its new values.
 */
public interface RowCursor {

    int getSize();

    void reset();

    boolean next();

    Row getCurrentRow();

    Object[] getNewValues();
}
