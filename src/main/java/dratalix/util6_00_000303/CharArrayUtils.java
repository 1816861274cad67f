package dratalix.util6_00_000303;

/**
 * Character array constants.
 */
public class CharArrayUtils {

    /** The empty secret. */
    public static final char[] DEFAULT_CHARS = new char[0];
}
