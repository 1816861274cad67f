package dratalix.util6_00_000303;

import java.util.Base64;

/**
 * Decodes standard Base64 text, such as the joined lines of a PEM key body.
 */
public class Base64Util {

    public static byte[] decode(char[] text) throws DecodeException {
        try {
            return Base64.getDecoder().decode(new String(text));
        } catch (IllegalArgumentException e) {
            throw new DecodeException(e.getMessage(), e);
        }
    }
}
