package dratalix.util6_00_000303;

import java.util.Arrays;
import java.util.Base64;

/**
 * Byte array helpers.
 */
public class ByteUtils {

    /**
     * Standard Base64 (with padding) of the first length bytes.
     */
    public static String encode(byte[] data, int length) {
        return Base64.getEncoder().encodeToString(length == data.length ? data : Arrays.copyOf(data, length));
    }
}
