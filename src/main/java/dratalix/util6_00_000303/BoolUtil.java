package dratalix.util6_00_000303;

/**
 * Reads boolean option text: true, yes, on or 1 and false, no, off or 0, in any case.
 */
public class BoolUtil {

    public static boolean isTrue(CharSequence s) {
        return s != null && matches(s.toString(), "true", "yes", "on", "1");
    }

    public static boolean isFalse(CharSequence s) {
        return s != null && matches(s.toString(), "false", "no", "off", "0");
    }

    /**
     * Same as isTrue: anything that is not a true value is false.
     */
    public static boolean toBoolean(CharSequence s) {
        return isTrue(s);
    }

    /**
     * @return TRUE or FALSE, or null if the text is neither
     */
    public static Boolean parseBoolean(String s) {
        return isTrue(s) ? Boolean.TRUE : isFalse(s) ? Boolean.FALSE : null;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean matches(String s, String... values) {
        s = s.trim();
        for (String v : values)
            if (v.equalsIgnoreCase(s))
                return true;
        return false;
    }
}
