/*
 * Fills the buffer once, during construction, with the data of each row the derived table's scan
 * yields for the session.
 */
package dratalix.phoenix6_00_1096.sql.navigator;

import dratalix.phoenix6_00_1096.sql.DerivedTable;
import dratalix.phoenix6_00_1096.sql.SessionContext;

/**
 * The rows of a derived table.
 */
public class TableNavigator extends ResultBuffer {

    public TableNavigator(SessionContext session, DerivedTable table) {
        super(session, null);
        RowMatcher rows = table.scan(session);
        while (rows.hasNext())
            add(rows.nextRow().getData());
    }
}
