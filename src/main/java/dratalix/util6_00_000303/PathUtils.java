package dratalix.util6_00_000303;

/**
 * File path helpers.
 */
public class PathUtils {

    /**
     * Makes a directory path end with a separator, so a file name can be appended. Null or empty
     * gives the empty string (the current directory).
     */
    public static String normalize(String path) {
        if (path == null || path.isEmpty())
            return "";
        return path.endsWith("/") || path.endsWith("\\") ? path : path + '/';
    }
}
