package dratalix.phoenix6_00_1096.api.type;

/**
 * Text of integers with leading zeros.
 */
public final class IntFormatter {

	private IntFormatter() {
	}

	/**
	 * @return the value in the radix, padded with zeros to the width, e.g. (42, 10, 5) gives "00042"
	 */
	public static String format(int value, int radix, int width) {
		StringBuilder sb = new StringBuilder(Integer.toString(value, radix));
		while (sb.length() < width) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}
}
