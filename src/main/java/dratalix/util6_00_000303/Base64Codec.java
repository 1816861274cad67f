package dratalix.util6_00_000303;

import java.util.Base64;

/**
 * Base64url encoding without padding, the form of the parts of a JSON Web Token.
 */
public class Base64Codec {

    public static byte[] encode(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encode(data);
    }
}
