/*
 * Builds the ConversionException objects that the driver code throws for each kind of failure.
 * Most methods follow one pattern: fix a numeric key, format a message, log that message at CONFIG
 * level if the inherited logger allows it, then hand message, sqlState(key) and key to
 * PhoenixErrors.createError. loginFailed picks its SQL state from the HTTP status instead of from
 * its key. The I/O, generic and wrapping helpers delegate to the ErrorFactory superclass.
 */
package dratalix.phoenix6_00_1096.api.zephyr;

import java.io.IOException;
import java.util.logging.Level;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.PhoenixErrors;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.metadata.AbstractField;
import dratalix.phoenix6_00_1096.api.metadata.MetaObject;

public class ZephyrErrors extends ErrorFactory {
    private static String footprint = "$Revision$";

    public ZephyrErrors(String product, TraceLogger2 formatter) {
        super(product, formatter);
    }

    public ConversionException wrapIoError(IOException t, String infoMsg, String causedByMsg, boolean useStack) {
        return super.fromIoException(t, infoMsg, causedByMsg, useStack);
    }

    /**
     * Each placeholder is filled from its argument's toString, so a null argument throws
     * NullPointerException. For example, "Got {actual} rows, max {limit}" with 120 and 100 becomes
     * "Got 120 rows, max 100".
     */
    public ConversionException limitExceeded(String plainMsg, Object n0, Object n1) {
        int key = 9911;
        plainMsg = plainMsg.replace("{actual}", n0.toString()).replace("{limit}", n1.toString());
        // The level check comes first, so no log record is built when CONFIG logging is off.
        if (logger.isLoggable(Level.CONFIG))
            logger.withParam(plainMsg).log(Level.CONFIG, "ZephyrError.zephyrLimitExceeded");
        return PhoenixErrors.createError(plainMsg, sqlState(key), key);
    }

    /**
     * The response body becomes the exception text unchanged, and the key is always 9919.
     */
    public ConversionException loginFailed(int respCode, String responseBody) {
        String code;
        switch (respCode) {
            // These client and authentication statuses share one state, and the timeout statuses
            // 408 and 504 share another. Any other code, such as 500, falls to the default.
            case 400: case 401: case 403: case 406: case 407:
                code = "28000";
                break;
            case 408: case 504:
                code = "HYT01";
                break;
            default:
                code = "HY000";
                break;
        }
        if (logger.isLoggable(Level.CONFIG))
            logger.newRecord().withParams(Integer.toString(respCode), responseBody).log(Level.CONFIG, "ZephyrError.loginFailed");
        return PhoenixErrors.createError(responseBody, code, 9919);
    }

    public ConversionException noSuchTable(String name) {
        int key = 9910;
        if (logger.isLoggable(Level.CONFIG))
            logger.withParam(name).log(Level.CONFIG, "ZephyrError.zephyrNoSuchTableError");
        return PhoenixErrors.createError("There is no table named \""+ name +"\"", sqlState(key), key);
    }

    public ConversionException optionError(boolean connOption, String opName, String gripe) {
        int key = 9912;
        final String msg = (connOption ? "Error in configuration option " : "Error in session option ") + opName +": "+ gripe;
        if (logger.isLoggable(Level.CONFIG))
            logger.withParam(msg).log(Level.CONFIG, "ZephyrError.zephyrOptionError");
        return PhoenixErrors.createError(msg, sqlState(key), key);
    }

    public ConversionException pathError(MetaObject of, AbstractField... name) {
        int key = 9902;
        // Each field name gets a leading space, and every name after the first is preceded by " or
        // ". Fields a and b therefore give " a or  b", and the table prefix is inserted in front
        // of that afterwards.
        StringBuilder keys = new StringBuilder("");
        for (AbstractField iter : name) {
            if (keys.length() > 0)
                keys.append(" or ");
            keys.append(" ").append(iter.getName());
        }

        // With no fields passed, the message ends at the colon.
        keys.insert(0, "No URI could satisfy the request on table "+ of.getMetaPackage().getName() +'.'+ of.getName() +
                ". Supply one of the following sets of criteria:");
        String msgText = keys.toString();

        if (logger.isLoggable(Level.CONFIG))
            logger.withParam(msgText).log(Level.CONFIG, "ZephyrError.zephyrPathError");
        return PhoenixErrors.createError(msgText, sqlState(key), key);
    }

    public ConversionException quotaError(String msg, boolean isURLQuota) {
        // The flag only selects the key; the caller's text is used as-is.
        int key = (isURLQuota) ? 9914 : 9913;
        if (logger.isLoggable(Level.CONFIG))
            logger.withParam(msg).log(Level.CONFIG, "ZephyrError.zephyrQuotaError");
        return PhoenixErrors.createError(msg, sqlState(key), key);
    }

    /**
     * The table name passed in is the entire message text.
     */
    public ConversionException readOnlyError(String tblName) {
        int key = 9909;
        if (logger.isLoggable(Level.CONFIG))
            logger.withParam(tblName).log(Level.CONFIG, "ZephyrError.zephyrReadOnlyError");
        return PhoenixErrors.createError(tblName, sqlState(key), key);
    }

    public ConversionException reloginError(String tblName) {
        int key = 9915;
        if (logger.isLoggable(Level.CONFIG))
            logger.withParam(tblName).log(Level.CONFIG, "ZephyrError.zephyrReloginError");
        return PhoenixErrors.createError(tblName, sqlState(key), key);
    }

    public ConversionException sslRequired(String zServer) {
        int key = 9908;
        final String msg = "Connecting to " + zServer + " requires SSL in this configuration";
        if (logger.isLoggable(Level.CONFIG))
            logger.withParam(msg).log(Level.CONFIG, "ZephyrError.zephyrRequiresSSL");
        return PhoenixErrors.createError(msg, sqlState(key), key);
    }

    public ConversionException genericError(String msgText) {
        // Passing a null exception makes the message text the only content handed to the
        // superclass.
        return super.fromException((Exception)null, msgText);
    }

    public ConversionException wrapException(Exception t) {
        return super.fromCause(t);
    }

    public ConversionException missingValue(String msgText, String columnName) {
        int key = 9920;
        // A caller's own text takes precedence, and the column-based sentence is used only when
        // msgText is null.
        if (msgText == null)
            msgText = "Column \""+ columnName +"\" requires a value to complete this operation, but no value was supplied.";
        if (logger.isLoggable(Level.CONFIG))
            logger.withParam(msgText).log(Level.CONFIG, "ZephyrError.zephyrMissingMandatoryValue");
        return PhoenixErrors.createError(msgText, sqlState(key), key);
    }

    public ConversionException incompatibleColumns(String msg) {
        int key = 9921;
        if (logger.isLoggable(Level.CONFIG))
            logger.withParam(msg).log(Level.CONFIG, "zephyrIncompatibleColumns.incompatibleColumns");
        return PhoenixErrors.createError(msg, sqlState(key), key);
    }
}
