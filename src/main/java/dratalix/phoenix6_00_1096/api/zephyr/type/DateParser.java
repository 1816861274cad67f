package dratalix.phoenix6_00_1096.api.zephyr.type;

import java.text.ParseException;

import dratalix.phoenix6_00_1096.api.FormatOptions;
import dratalix.phoenix6_00_1096.api.type.DateValue;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.convert.DateTimeParser;

/**
 * Parses date text, such as 2024-01-02, to the start of that day.
 */
public class DateParser {

	/**
	 * Without a formatting, or with a formatting name that has no layout of its own, the date part
	 * is read as DateTimeParser reads dates (yyyy-mm-dd, yyyy/mm/dd, yyyymmdd or an epoch number),
	 * in UTC unless the text names a zone. Any other formatting is a SimpleDateFormat pattern, read
	 * in UTC as DateTimeType reads it; for example, dd.MM.yyyy reads 02.01.2024.
	 *
	 * @throws ParseException when the text is not a date
	 */
	public static DateValue parse(String text, FormatOptions options) throws ParseException {
		String format = options.getFormatting();
		if (format == null || format.isEmpty() || format == TypeInfo.FORMAT_NONE || format == TypeInfo.FORMAT_EPOCH
				|| format == TypeInfo.ISO_DATETIME || format == TypeInfo.ISO_DATETIME_ZONE
				|| format == TypeInfo.DATETIME_LITERAL || format == TypeInfo.SQL_LITERAL) {
			long[] dt = DateTimeParser.parseDateTime(text.trim(), DateTimeParser.DATE, 0);
			return ValueFactory.createDateValue(dt[0], (int) dt[1], (int) dt[2]);
		}
		long millis;
		synchronized (DateTimeType.formatCache) {
			millis = DateTimeType.getFormatter(format).parse(text.trim()).getTime();
		}
		return ValueFactory.createDateValue(Math.floorDiv(millis, 86400000L) * 86400L, 0, 0);
	}
}
