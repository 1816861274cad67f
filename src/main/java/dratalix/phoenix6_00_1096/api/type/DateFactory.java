package dratalix.phoenix6_00_1096.api.type;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Builds the text of date and time values.
 */
public final class DateFactory {

	private DateFactory() {
	}

	/**
	 * @param millis the instant, in milliseconds since 1970-01-01 00:00 UTC
	 * @param calendar the calendar whose zone the time is read in
	 * @param buffer working space of at least 12 characters
	 * @return the time as HH:mm:ss, with .SSS when the milliseconds are not zero
	 */
	public static String timeToText(long millis, GregorianCalendar calendar, char[] buffer) {
		calendar.setTimeInMillis(millis);
		int n = put2(buffer, 0, calendar.get(Calendar.HOUR_OF_DAY));
		buffer[n++] = ':';
		n = put2(buffer, n, calendar.get(Calendar.MINUTE));
		buffer[n++] = ':';
		n = put2(buffer, n, calendar.get(Calendar.SECOND));
		int ms = calendar.get(Calendar.MILLISECOND);
		if (ms != 0) {
			buffer[n++] = '.';
			buffer[n++] = (char) ('0' + ms / 100);
			n = put2(buffer, n, ms % 100);
		}
		return new String(buffer, 0, n);
	}

	private static int put2(char[] buffer, int pos, int value) {
		buffer[pos] = (char) ('0' + value / 10);
		buffer[pos + 1] = (char) ('0' + value % 10);
		return pos + 2;
	}
}
