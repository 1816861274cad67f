package dratalix.phoenix6_00_1096.sql.navigator;

import dratalix.phoenix6_00_1096.sql.Row;

/**
 * The stored rows that match a key.
 */
public interface RowMatcher extends RowIterator {

    boolean hasNext();

    Row nextRow();
}
