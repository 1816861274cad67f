/*
 * Parses date and time text into three longs: seconds since the epoch in UTC, nanos of second, and
 * offset in seconds. parseDateTime first tries a decimal epoch number, then a compact eight-digit
 * date, then delimited fields read left to right with a single cursor. It then reads an optional
 * numeric offset, an am/pm marker or a zone name. The fields are combined as UTC wall-clock time
 * and the offset is subtracted. When the text gives no offset, it falls back to defOffset, then to
 * the time zones of the current SessionContext. parseToMillis builds on parseDateTime.
 */
package dratalix.phoenix6_00_1096.convert;

import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.sql.SessionContext;

/**
 * Parser for various Date, Time and Timestamp types
 */
public class DateTimeParser {
	/**
	 * The fraction group is required, so 1.5 matches but a bare integer such as 15 never takes the
	 * epoch path.
	 */
	private static final Pattern EPOCH_PATTERN = Pattern
			.compile("[+-]?(0|[1-9][0-9]*)(\\.[0-9]+)([Ee][+-]?[1-9][0-9]*)?");
	/**
	 * Months are limited to 01-12 and days to 01-31, but the day is not checked against the month.
	 */
	private static final Pattern COMPACT_DATE_PATTERN = Pattern
			.compile("[0-9][0-9][0-9][0-9](0[1-9]|1[0-2])(0[1-9]|[12][0-9]|3[01])");


	/**
	 * The modes are compared by equality, so only these three values are meaningful.
	 */
	public static final int DATE = 1;
	public static final int TIME = 2;
	public static final int DATE_AND_TIME = 3;

	/**
	 * Parse string with Date and Time information
	 * 
	 * @param inbuf
	 *            input string
	 * @return milliseconds since EPOCH (1 January 1970 00:00 UTC)
	 */
	public static long parseToMillis(String inbuf) throws ParseException {
		long[] timeFields = parseDateTime(inbuf, DATE_AND_TIME, 0);
		// For example, fields {10, 250000000} give 10 * 1000 + 250 = 10250 ms.
		return (timeFields[0] * 1000L) + (timeFields[1] / 1000000L);
	}

	/**
	 * Parse string with Date and Time information.
	 * 
	 * @param inbuf
	 *            input string
	 * @param dateTimeMode
	 *            mode to indicate allowed tokens to parse
	 * @param defOffset
	 *            default offset in seconds to use if timezone is not in string
	 * @return array of long values containing:
	 *         <ol>
	 *         <li>seconds since EPOCH (1 January 1970 00:00 UTC)
	 *         <li>nanos of second
	 *         <li>offset in seconds
	 *         </ol>
	 */
	public static long[] parseDateTime(String inbuf, int dateTimeMode,
			Integer defOffset) throws ParseException {
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;
		int nanoSeconds = 0;
		int timeFraction = 0;
		int dateTimeFlags = 0;
		Integer offset = null;
		TimeZone zone = null;
		Long epochSeconds = null;
		boolean doDate = dateTimeMode == DATE || dateTimeMode == DATE_AND_TIME;
		boolean doTime = dateTimeMode == TIME || dateTimeMode == DATE_AND_TIME;
		// In DATE_AND_TIME mode the session time zone, when a context exists, supplies the offset
		// before defOffset is looked at. This is why parseToMillis only uses its 0 when there is
		// no session.
		if (zone == null && dateTimeMode == DATE_AND_TIME) {
			SessionContext sqlContext = SessionContext.getCurrent();
			if (sqlContext != null) {
				zone = sqlContext.sessionCalendar.getTimeZone();
			}
		}
		int pos = 0;
		int len = inbuf.length();
		if (EPOCH_PATTERN.matcher(inbuf).matches()) {
			// With multiplier 1 the number is truncated to a whole value and then read as
			// milliseconds. For example, 1500.7 becomes 1500, which gives 1 s, 500000000 ns and
			// offset 0, in any mode.
			long epochValue = parseUnixEpoch(inbuf, 1);
			epochSeconds = epochValue / 1000;
			nanoSeconds = (int) (epochValue - (epochSeconds * 1000)) * 1000000;
			return new long[] { epochSeconds, nanoSeconds, 0 };
		} else if (doDate && inbuf.length() == 8 && COMPACT_DATE_PATTERN.matcher(inbuf).matches()) {
			year = (inbuf.charAt(0) - '0') * 1000 + (inbuf.charAt(1) - '0') * 100
					+ (inbuf.charAt(2) - '0') * 10 + (inbuf.charAt(3) - '0');
			month = (inbuf.charAt(4) - '0') * 10 + (inbuf.charAt(5) - '0');
			day = (inbuf.charAt(6) - '0') * 10 + (inbuf.charAt(7) - '0');
		} else if (doDate) {
			// Fields have no digit limit. A missing separator at the end leaves later fields at 0,
			// because each pos++ just moves past the end.
			while (pos < len && inbuf.charAt(pos) >= '0' && inbuf.charAt(pos) <= '9') {
				year = year * 10 + inbuf.charAt(pos++) - '0';
			}
			if (pos < len && inbuf.charAt(pos) != '-' && inbuf.charAt(pos) != '/') {
				throw new ParseException("Expected '-' or '/' between year and month in \"" + inbuf
						+ '"', pos);
			}
			pos++;
			while (pos < len && inbuf.charAt(pos) >= '0' && inbuf.charAt(pos) <= '9') {
				month = month * 10 + inbuf.charAt(pos++) - '0';
			}
			if (pos < len && inbuf.charAt(pos) != '-' && inbuf.charAt(pos) != '/') {
				throw new ParseException("Expected '-' or '/' between month and day in \"" + inbuf
						+ '"', pos);
			}
			pos++;
			while (pos < len && inbuf.charAt(pos) >= '0' && inbuf.charAt(pos) <= '9') {
				day = day * 10 + inbuf.charAt(pos++) - '0';
			}
			if (pos < len) {
				char c = inbuf.charAt(pos);
				// c is the character at pos, or the one after a single space. An uppercase letter
				// or a sign there, unless it is a 'T' followed by a digit, means a zone or offset
				// follows. So 2020-01-02 UTC skips the time, while 2020-01-02T10:00 keeps it.
				if (c == ' ' && pos + 1 < len) {
					c = inbuf.charAt(pos + 1);
				}
				// a zone or offset directly after the date means there is no time part
				if (!(inbuf.charAt(pos) == 'T' && pos + 1 < len && inbuf.charAt(pos + 1) >= '0' && inbuf
						.charAt(pos + 1) <= '9')
						&& ((c >= 'A' && c <= 'Z') || c == '-' || c == '+')) {
					doTime = false;
				}
			}
		} else {
			// Time-only input is anchored to 1970-01-01.
			year = 1970;
			month = 1;
			day = 1;
		}
		if (doTime) {
			if (doDate) {
				if (pos < len && inbuf.charAt(pos) != 'T' && inbuf.charAt(pos) != ' ') {
					throw new ParseException("Expected ' ' or 'T' between day and hour in \""
							+ inbuf + '"', pos);
				}
				pos++;
			}
			while (pos < len && inbuf.charAt(pos) >= '0' && inbuf.charAt(pos) <= '9') {
				hour = hour * 10 + inbuf.charAt(pos++) - '0';
			}
			if (pos < len && inbuf.charAt(pos) != ':') {
				throw new ParseException("Expected ':' between hour and minute in \"" + inbuf + '"',
						pos);
			}
			pos++;
			while (pos < len && inbuf.charAt(pos) >= '0' && inbuf.charAt(pos) <= '9') {
				minute = minute * 10 + inbuf.charAt(pos++) - '0';
			}
			// Seconds and their fraction are optional; 10:30 leaves both at 0.
			if (pos < len && inbuf.charAt(pos) == ':') {
				pos++;
				while (pos < len && inbuf.charAt(pos) >= '0' && inbuf.charAt(pos) <= '9') {
					second = second * 10 + inbuf.charAt(pos++) - '0';
				}
				if (pos < len && inbuf.charAt(pos) == '.') {
					pos++;
					int i = 0;
					// At most nine fraction digits are read, and the result is then padded to
					// nanos. For .5, i ends at 1, and eight multiplications give 500000000. For
					// .05, i ends at 2, giving 50000000.
					while (pos < len && inbuf.charAt(pos) >= '0' && inbuf.charAt(pos) <= '9'
							&& (i++ < 9)) {
						timeFraction = timeFraction * 10 + inbuf.charAt(pos++) - '0';
					}
					if (timeFraction != 0) {
						while (i++ < 9) {
							timeFraction = timeFraction * 10;
						}
					}
				}
			}
		}
		// Hours and minutes each take at most two digits, and the colon is optional. +05:30 gives
		// 330 minutes, which is 19800 s; -0800 gives -28800 s.
		if (pos < len && (inbuf.charAt(pos) == '-' || inbuf.charAt(pos) == '+')) {
			boolean minus = inbuf.charAt(pos++) == '-';
			int hours = 0, minutes = 0, len2 = 0;
			while (pos < len && inbuf.charAt(pos) >= '0' && inbuf.charAt(pos) <= '9'
					&& (len2++ < 2)) {
				hours = hours * 10 + inbuf.charAt(pos++) - '0';
			}
			if (pos < len && inbuf.charAt(pos) == ':') {
				pos++;
			}
			len2 = 0;
			while (pos < len && inbuf.charAt(pos) >= '0' && inbuf.charAt(pos) <= '9'
					&& (len2++ < 2)) {
				minutes = minutes * 10 + inbuf.charAt(pos++) - '0';
			}
			offset = hours * 60 + minutes;
			if (minus) {
				offset = -offset;
			}
			offset = offset * 60;
		} else if (pos < len) {
			// An am or pm marker takes the whole remainder, so no zone can follow it. 12 am
			// becomes hour 0, 1 pm becomes 13, and 12 pm stays 12. Any other non-empty text is
			// looked up as a zone ID, and TimeZone.getTimeZone falls back to GMT for unknown IDs.
			String token = inbuf.substring(pos, len).trim();
			if (token.equalsIgnoreCase("am")) {
				// twelve am is midnight; other morning hours need no adjustment
				if (hour == 12) {
					hour = 0;
				}
			} else if (token.equalsIgnoreCase("pm")) {
				if (hour != 12) {
					hour = hour + 12;
				}
			} else {
				if (!token.isEmpty()) {
					zone = TimeZone.getTimeZone(token);
				}
			}
		}
		if (epochSeconds == null) {
			// Zeroing the calendar's millis first leaves no stray milliseconds. Month is reduced
			// by one because Calendar months start at 0.
			Calendar calendar = Calendar.getInstance(StringUtils.UTC);
			calendar.setTimeInMillis(0L);
			calendar.set(year, month - 1, day, hour, minute, second);
			epochSeconds = calendar.getTimeInMillis() / 1000;
		}
		if (zone != null && offset == null) {
			// The zone's offset, including daylight saving, is taken at the wall-clock time read
			// as if it were UTC.
			offset = zone.getOffset(epochSeconds * 1000L) / 1000;
		}
		if (offset == null) {
			if (defOffset != null) {
				offset = defOffset;
			} else if (doDate && doTime) {
				offset = SessionContext.getCurrent().getTimestampCalendar().getTimeZone().getOffset(epochSeconds * 1000L) / 1000;
				epochSeconds -= offset;
			} else if (doTime) {
				long today = (System.currentTimeMillis() / (1000L * 60 * 60 * 24)) * (1000L * 60 * 60 * 24);
				offset = SessionContext.getCurrent().getCalendar().getTimeZone().getOffset(today + (epochSeconds * 1000L)) / 1000;
				epochSeconds -= offset;
			} else {
				offset = 0;
			}
		} else {
			// Local time equals UTC plus the offset, so 10:00 at +19800 s becomes 04:30 UTC.
			epochSeconds -= offset;
		}
		return new long[] { epochSeconds, timeFraction, offset };
	}

	/**
	 * Parse EPOCH (1 January 1970 00:00 UTC)
	 * 
	 * @param inbuf
	 *            input string
	 * @param multiplier
	 *            value to multiply with the input
	 */
	public static long parseUnixEpoch(String inbuf, int multiplier) throws ParseException {
		// Text without a '.' is parsed as a long. Text with one goes through a double and is
		// truncated toward zero. Malformed text, including exponent forms without a '.', becomes a
		// ParseException at position 0.
		try {
			if (inbuf.indexOf('.') == -1) {
				return Long.parseLong(inbuf) * multiplier;
			} else {
				return (long) (Double.parseDouble(inbuf) * multiplier);
			}
		} catch (NumberFormatException e) {
			throw new ParseException("Expected Unix EPOCH date", 0);
		}
	}
}
