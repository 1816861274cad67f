package dratalix.phoenix6_00_1096.api.type;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * The plain text of values.
 */
public final class ValueFormatter {

	private ValueFormatter() {
	}

	/**
	 * @return the text, cut to max characters ending in "..." when it is longer
	 */
	public static String abbreviate(String text, int max) {
		return text == null || text.length() <= max ? text : text.substring(0, max - 3) + "...";
	}

	/**
	 * @return the decimal without exponent, e.g. 1E+3 gives "1000"
	 */
	public static String format(BigDecimal value) {
		return value.toPlainString();
	}

	public static String formatDecimal(BigDecimal value) {
		return format(value);
	}

	public static String format(Long value) {
		return value.toString();
	}

	public static String toText(Long value) {
		return format(value);
	}

	public static String toText(Integer value) {
		return value.toString();
	}

	public static String integerToString(Integer value) {
		return toText(value);
	}

	/**
	 * @return the hex digits of at most the first max bytes, followed by "..." when there are more
	 */
	public static String format(BinaryData value, int max) {
		String hex = HexConstants.toHexString(value);
		return hex.length() <= 2 * max ? hex : hex.substring(0, 2 * max) + "...";
	}

	/**
	 * @return the instant in UTC as "yyyy-MM-dd HH:mm:ss", followed by the fraction without
	 *         trailing zeros when there is one
	 */
	public static String formatDate(DateValue value) {
		LocalDateTime t = LocalDateTime.ofEpochSecond(value.getSeconds(), 0, ZoneOffset.UTC);
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", t.getYear(), t.getMonthValue(), t.getDayOfMonth(),
				t.getHour(), t.getMinute(), t.getSecond()) + fraction(value.getNanos());
	}

	/**
	 * @return the time as HH:mm:ss, followed by the fraction without trailing zeros when there is
	 *         one
	 */
	public static String timeToString(TimeValue value) {
		return value.toTimeString();
	}

	private static String fraction(int nanos) {
		return nanos == 0 ? "" : ("." + String.format("%09d", nanos)).replaceAll("0+$", "");
	}
}
