package dratalix.phoenix6_00_1096.sql.lib;

/**
 * Array helpers.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /** Fills the array with 0, 1, 2 ... */
    public static void fillSequence(int[] array) {
        for (int i = 0; i < array.length; i++)
            array[i] = i;
    }
}
