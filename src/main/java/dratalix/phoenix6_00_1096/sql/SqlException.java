package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.api.ConversionException;

/**
 * The engine's exception, with SQL state and vendor code. The JDBC layer turns it into a
 * java.sql.SQLException.
 */
public class SqlException extends ConversionException {

    public static final SqlException[] EMPTY_ARRAY = new SqlException[0];

    /** The warning of a statement that affected no rows. */
    public static final SqlException NO_DATA = new SqlException(null, "No data", "02000", 100);

    public SqlException(Throwable cause, String message, String sqlState, int code) {
        super(cause, message, sqlState, code);
    }
}
