package dratalix.phoenix6_00_1096.sql.navigator;

import dratalix.phoenix6_00_1096.sql.Tuple;

/**
 * A cursor over the rows of a table occurrence.
 */
public interface RowNavigator {

    Tuple nextTuple();

    Object[] nextRow();

    boolean hasNext();

    void clearState();

    boolean setProjection(boolean[] projections);

    void release();

    long getRowId();

    boolean isBeforeFirst();

    boolean next();

    Tuple getCurrentTuple();

    Object[] getCurrentRow();

    Object getValue(int position);

    void setRow(Object[] values);

    Object getRowKey();

    void reset();

    int getCursorId();

    /** After this the cursor returns the remaining rows without testing its conditions. */
    void markDone();
}
