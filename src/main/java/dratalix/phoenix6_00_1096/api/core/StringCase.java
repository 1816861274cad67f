package dratalix.phoenix6_00_1096.api.core;

/**
 * Case-preserving quoting of names: a wrapped name is kept in double quotes, so its case is not
 * folded when it is read back.
 */
public final class StringCase {

    private StringCase() {
    }

    /**
     * Puts the name in double quotes, unless it is null or already quoted.
     */
    public static String wrap(String name) {
        return name == null || isWrapped(name) ? name : '"' + name + '"';
    }

    /**
     * Removes the double quotes around a wrapped name.
     */
    public static String plain(String name) {
        return name != null && isWrapped(name) ? name.substring(1, name.length() - 1) : name;
    }

    private static boolean isWrapped(String name) {
        return name.length() > 1 && name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"';
    }
}
