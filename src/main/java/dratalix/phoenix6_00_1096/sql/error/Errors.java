package dratalix.phoenix6_00_1096.sql.error;

import dratalix.phoenix6_00_1096.sql.SqlException;

/**
 * Short forms of {@link SqlErrors} used by the tables of the engine.
 */
public class Errors extends SqlErrors {

    public static SqlException error(int code) {
        return createSimpleError(code);
    }

    public static SqlException error(int code, String arg) {
        return create(code, arg);
    }

    public static SqlException unsupported(int code, String arg) {
        return create(code, arg);
    }
}
