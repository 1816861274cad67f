package dratalix.phoenix6_00_1096.api.type;

/**
 * Hexadecimal text of binary values: X'…' literals, escapes and traces.
 */
public final class HexConstants {

	public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private HexConstants() {
	}

	/**
	 * Writes two hex digits per byte of src[srcPos..srcPos+length) into dst from dstPos.
	 */
	public static void encodeHex(byte[] src, int srcPos, char[] dst, int dstPos, int length) {
		for (int i = 0; i < length; i++) {
			int b = src[srcPos + i];
			dst[dstPos++] = HEX_DIGITS[(b >> 4) & 0x0F];
			dst[dstPos++] = HEX_DIGITS[b & 0x0F];
		}
	}

	/**
	 * @return the value of the hex digit character, or -1 when it is none
	 */
	public static int hexDigitValue(int c) {
		return Character.digit(c, 16);
	}

	/**
	 * @return the bytes of an even number of hex digits, e.g. "0A1b" gives {10, 27}
	 * @throws IllegalArgumentException if the text is not hex digits in pairs
	 */
	public static byte[] parseHex(CharSequence text) {
		if (text.length() % 2 != 0) {
			throw new IllegalArgumentException("odd number of hex digits");
		}
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = hexDigitValue(text.charAt(2 * i));
			int lo = hexDigitValue(text.charAt(2 * i + 1));
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not a hex digit at " + 2 * i);
			}
			bytes[i] = (byte) (hi << 4 | lo);
		}
		return bytes;
	}

	public static String toHexString(BinaryData value) {
		byte[] bytes = value.getBytes();
		char[] text = new char[bytes.length * 2];
		encodeHex(bytes, 0, text, 0, bytes.length);
		return new String(text);
	}
}
