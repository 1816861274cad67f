/*
 * Copies every row of the source into the buffer during construction, one value per field, then
 * closes the source even when reading throws; the buffer gets no description.
 */
package dratalix.phoenix6_00_1096.sql.navigator;

import dratalix.phoenix6_00_1096.api.io.ColumnMetadataSource;
import dratalix.phoenix6_00_1096.sql.SessionContext;

/**
 * The rows of a procedure result, read from the adapter's result source.
 */
public class ResultNavigator extends ResultBuffer {

    public ResultNavigator(SessionContext session, ColumnMetadataSource source) {
        super(session, null);
        // The width is read once before the loop, so every row gets the same number of slots.
        int width = source.getFieldCount();
        try {
            while (source.read()) {
                Object[] row = new Object[width];
                for (int i = 0; i < width; i++)
                    row[i] = source.getValue(i);
                add(row);
            }
        } finally {
            source.close();
        }
    }
}
