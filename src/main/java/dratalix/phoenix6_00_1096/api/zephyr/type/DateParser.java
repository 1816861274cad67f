package dratalix.phoenix6_00_1096.api.zephyr.type;

import java.text.ParseException;

import dratalix.phoenix6_00_1096.api.FormatOptions;
import dratalix.phoenix6_00_1096.api.type.DateValue;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.convert.DateTimeParser;

/**
 * Parses date text, such as 2024-01-02, to the start of that day.
 */
public class DateParser {

	/**
	 * The date part is read as DateTimeParser reads dates (yyyy-mm-dd, yyyy/mm/dd, yyyymmdd or an
	 * epoch number), in UTC unless the text names a zone; the options add no layout of their own.
	 *
	 * @throws ParseException when the text is not a date
	 */
	public static DateValue parse(String text, FormatOptions options) throws ParseException {
		long[] dt = DateTimeParser.parseDateTime(text.trim(), DateTimeParser.DATE, 0);
		return ValueFactory.createDateValue(dt[0], (int) dt[1], (int) dt[2]);
	}
}
