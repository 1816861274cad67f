package dratalix.phoenix6_00_1096.api;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;

import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.sql.SqlException;
import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.util6_00_000303.UtilException;

public class PhoenixErrors {

    public static ConversionException createCodedError(int errorCode, Object[] errorArgs) {
        // No cause, with 0 passed as the second code.
        return ErrorFactory.create(null, errorCode, 0, errorArgs);
    }

    public static TraceLogger2 getLogger() {
        final SessionContext sc = SessionContext.current();
        // Null outside a session context, so callers check before logging.
        return (sc == null ? null : sc.getLogger());
    }

    /**
     * Maps from a SQLException to a Phoenix exception. Keeps the SQL state and
     * error code. Logs the error if CONFIG logging is enabled.
     * 
     * @param e the SQL exception
     * @return The Phoenix exception.
     */
    public static ConversionException fromSqlException(SQLException e) {
        final TraceLogger2 logger = getLogger();
        if (logger != null && logger.isLoggable(Level.CONFIG))
        	logger.log(Level.CONFIG, "persist", e);
        // The message is the exception's toString, so it includes the class name.
        return createError(e.toString(), e.getSQLState(), e.getErrorCode());
    }

    /**
     * Maps from a UtilException to a Phoenix exception, using its reason as
     * the error code.
     * 
     * @param e the utility exception
     * @return The Phoenix exception.
     */
    public static ConversionException fromUtilException(UtilException e) {
        // HY000 is the general error SQL state.
        return createError(e.getMessage(), "HY000", e.getReason());
    }

    /**
     * Creates a Phoenix exception. A negative error code is made positive. Logs
     * the message if CONFIG logging is enabled.
     * 
     * @param theMessage the message
     * @param theSQLstate the SQL state
     * @param errcode the error code
     * @return The Phoenix exception.
     */
    public static ConversionException createError(String theMessage, String theSQLstate, final int errcode) {
        final TraceLogger2 logger = getLogger();
        if (logger != null && logger.isLoggable(Level.CONFIG)) {
        	logger.log(Level.CONFIG, "PhoenixException: " + theMessage);
        }
        // Example: -1234 becomes 1234; Integer.MIN_VALUE stays negative when negated.
        return new SqlException(null, theMessage, theSQLstate, errcode >= 0 ? errcode : -errcode);
    }

    public static ConversionException wrapIOException(IOException e, String thisClass) {
        // Always throws and never returns, so callers can write throw wrapIOException(...).
        throw ErrorFactory.create(e, 452, 26, new Object[]{e.toString(), thisClass});
    }
}
