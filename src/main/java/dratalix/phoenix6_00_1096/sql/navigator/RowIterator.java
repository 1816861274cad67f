package dratalix.phoenix6_00_1096.sql.navigator;

import dratalix.phoenix6_00_1096.sql.Tuple;

/**
 * Iterates stored rows; null marks the end.
 */
public interface RowIterator {

    Tuple nextTuple();

    void release();
}
