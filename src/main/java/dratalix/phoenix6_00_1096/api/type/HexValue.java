package dratalix.phoenix6_00_1096.api.type;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The text form of binary values as REST services carry them: base64 (RFC 4648, padded). The
 * hexadecimal form is {@link HexConstants}.
 */
public final class HexValue {

	private HexValue() {
	}

	/**
	 * @return the base64 text of the UTF-8 bytes of the string
	 */
	public static char[] encode(String text) {
		return encode(text.getBytes(StandardCharsets.UTF_8));
	}

	public static char[] encode(byte[] bytes) {
		return encode(bytes, 0, null, 0, bytes.length);
	}

	/**
	 * Encodes src[srcPos..srcPos+length) into dst from dstPos, or into a new array when dst is
	 * null.
	 *
	 * @return the array written to
	 */
	public static char[] encode(byte[] src, int srcPos, char[] dst, int dstPos, int length) {
		byte[] encoded = Base64.getEncoder().encode(Arrays.copyOfRange(src, srcPos, srcPos + length));
		if (dst == null) {
			dst = new char[encoded.length];
		}
		for (int i = 0; i < encoded.length; i++) {
			dst[dstPos + i] = (char) encoded[i];
		}
		return dst;
	}

	/**
	 * Decodes the base64 text src[srcPos..srcPos+length) into dst from dstPos, or into a new array
	 * when dst is null.
	 *
	 * @return the array written to
	 * @throws IllegalArgumentException if the text is not base64
	 */
	public static byte[] decode(char[] src, int srcPos, byte[] dst, int dstPos, int length) {
		byte[] decoded = Base64.getDecoder().decode(new String(src, srcPos, length));
		if (dst == null) {
			return decoded;
		}
		System.arraycopy(decoded, 0, dst, dstPos, decoded.length);
		return dst;
	}

	/**
	 * @return the bytes of the base64 text
	 * @throws IllegalArgumentException if the text is not base64
	 */
	public static byte[] parse(CharSequence text) {
		return Base64.getDecoder().decode(text.toString());
	}

	/**
	 * Fills chars[from..to) with random lower case hex digits.
	 *
	 * @return chars
	 */
	public static char[] fillRandomHex(char[] chars, int from, int to) {
		for (int i = from; i < to; i++) {
			chars[i] = Character.forDigit(ThreadLocalRandom.current().nextInt(16), 16);
		}
		return chars;
	}
}
