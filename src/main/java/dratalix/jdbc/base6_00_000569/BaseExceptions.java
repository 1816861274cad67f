package dratalix.jdbc.base6_00_000569;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Creates the driver's SQLExceptions from message codes. The vendor code is the message code
 * unless one is given.
 */
public class BaseExceptions {

    /** Optional feature not supported. */
    static final int NOT_SUPPORTED = 6002;
    /** Object is closed. */
    static final int CLOSED = 6003;

    private final BaseMessages messages;

    public BaseExceptions(BaseMessages messages) {
        this.messages = messages;
    }

    public SQLException createException(int msgCode, String sqlState) {
        return createException(msgCode, null, sqlState, msgCode, null);
    }

    public SQLException createException(int msgCode, String[] params, String sqlState) {
        return createException(msgCode, params, sqlState, msgCode, null);
    }

    public SQLException createException(int msgCode, String[] params, String sqlState,
            int vendorCode, Throwable cause) {
        return new SQLException(messages.getMessage(msgCode, params, true), sqlState,
                vendorCode, cause);
    }

    /**
     * The "not supported" error of an optional JDBC method; feature names it.
     */
    public SQLException notSupported(String feature) {
        return new SQLFeatureNotSupportedException(
                messages.getMessage(NOT_SUPPORTED, new String[]{feature}, true), "HYC00",
                NOT_SUPPORTED);
    }

    /**
     * The error of a call on a closed connection, statement or result set.
     */
    public SQLException closed(String what) {
        return createException(CLOSED, new String[]{what}, "08003");
    }
}
