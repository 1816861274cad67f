package dratalix.util6_00_000303;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class Base64Test {

    @Test
    void jwtPartIsBase64UrlWithoutPadding() {
        // 0xFB 0xFF encodes to "+/8=" in standard Base64
        assertEquals("-_8", new String(Base64Codec.encode(new byte[] {(byte) 0xFB, (byte) 0xFF})));
        assertEquals("eyJhbGciOiJSUzI1NiJ9",
            new String(Base64Codec.encode("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void bytesParameterIsStandardBase64() {
        assertEquals("+/8=", ByteUtils.encode(new byte[] {(byte) 0xFB, (byte) 0xFF}, 2));
    }

    @Test
    void pemBodyDecodesAndRejectsBadText() throws DecodeException {
        // the key reader joins the lines of the PEM body without separators
        assertArrayEquals("hello world".getBytes(StandardCharsets.US_ASCII),
            Base64Util.decode("aGVsbG8gd29ybGQ=".toCharArray()));
        assertThrows(DecodeException.class, () -> Base64Util.decode("aGVs*G8=".toCharArray()));
    }
}
