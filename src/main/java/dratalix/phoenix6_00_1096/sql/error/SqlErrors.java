package dratalix.phoenix6_00_1096.sql.error;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dratalix.phoenix6_00_1096.sql.SqlException;

/**
 * Creates the engine's errors from a numeric code. The text of a code comes from the message
 * bundles (the driver's common bundle, then the adapter's); {0}, {1} ... in a text take the
 * arguments. The SQL state comes from {@link #getStateString(int)}.
 */
public class SqlErrors {

    private static final String[] BUNDLES = {
        "dratalix.phoenix6_00_1096.jdbc.CloudLocal",
        "dratalix.jdbc.googlebigquery.GoogleBigQueryLocal"
    };

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)\\}");

    /**
     * The error of code, with the vendor code -code. When sqlCode is 11 or more, the vendor code is
     * -sqlCode instead.
     */
    public static SqlException error(Throwable cause, int code, int sqlCode, Object[] args) {
        return new SqlException(cause, getText(code, args), getStateString(code),
            -(sqlCode < 11 ? code : sqlCode));
    }

    public static SqlException create(int code, String arg) {
        return error(null, code, 0, new Object[] {arg});
    }

    public static SqlException createException(int code, String arg) {
        return create(code, arg);
    }

    public static SqlException createStringError(int code, String arg) {
        return create(code, arg);
    }

    public static SqlException createSimpleError(int code) {
        return error(null, code, 0, null);
    }

    public static SqlException newError(int code) {
        return createSimpleError(code);
    }

    public static SqlException createCausedError(Throwable cause, int code, int sqlCode, Object[] args) {
        return error(cause, code, sqlCode, args);
    }

    /**
     * Returns the error, for the caller to throw.
     */
    public static SqlException runtimeError(int code, String arg) {
        return create(code, arg);
    }

    /**
     * The SQL state, a blank and the text of errorCode: for example "42S22 Column not found: X".
     */
    public static String formatMessage(int errorCode, int sqlCode, Object[] params) {
        return getStateString(errorCode) + ' ' + getText(errorCode, params);
    }

    /**
     * The text of code with the arguments put in. A placeholder without an argument, or with a
     * null one, becomes empty. A code without a text gives "Error code" and the arguments.
     */
    public static String getText(int code, Object[] args) {
        String text = null;
        for (String name : BUNDLES) {
            try {
                text = ResourceBundle.getBundle(name).getString(Integer.toString(code));
                break;
            } catch (MissingResourceException e) {
                // not in this bundle
            }
        }
        if (text == null) {
            StringBuilder sb = new StringBuilder("Error ").append(code);
            for (int i = 0; args != null && i < args.length; i++)
                sb.append(i == 0 ? ": " : ", ").append(args[i]);
            return sb.toString();
        }
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int i = Integer.parseInt(m.group(1));
            Object arg = args != null && i < args.length ? args[i] : null;
            m.appendReplacement(sb, Matcher.quoteReplacement(arg == null ? "" : arg.toString()));
        }
        m.appendTail(sb);
        return sb.toString().trim();
    }

    /**
     * The SQL state of an error code; HY000 (general error) unless the code has its own.
     */
    public static String getStateString(int code) {
        switch (code) {
            case 100:
                return "02000";
            case 1301: case 9901: case 9916:
                return "08001";
            case 458: case 1305:
                return "08S01";
            case 3201:
                return "21000";
            case 9917:
                return "22003";
            case 9927:
                return "22018";
            case 9919: case 9933: case 9971:
                return "28000";
            case 5501: case 5593: case 9532:
                return "42000";
            case 9910:
                return "42S02";
            case 421:
                return "42S22";
            case 9926:
                return "01S02";
            case 9918:
                return "HY024";
            case 5581: case 9073: case 9134: case 9956:
                return "HYC00";
            default:
                return "HY000";
        }
    }
}
