/*
 * Converts time-of-day values between text and TimeValue objects. Parsing, output text and literal
 * formatting each branch on the column's formatting: a set of TypeInfo sentinel constants chooses
 * built-in parsing or printing, and any other value is a pattern for a SimpleDateFormat from
 * DateTimeType. Calls into that shared formatter are made while holding DateTimeType.formatCache.
 * Calendar work uses the calendar of the current SessionContext unless a time zone is parsed from
 * the input. The Object-typed overrides cast and route to these typed methods.
 */
package dratalix.phoenix6_00_1096.api.zephyr.type;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.type.DateFactory;
import dratalix.phoenix6_00_1096.api.type.DateMath;
import dratalix.phoenix6_00_1096.api.type.TimeValue;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.api.type.ValueFormatter;
import dratalix.phoenix6_00_1096.convert.DateTimeParser;
import dratalix.phoenix6_00_1096.sql.SessionContext;

public class TimeConverter extends TypeConverter {
    public static final TimeConverter INSTANCE = new TimeConverter();
    /**
     * Groups are hour, minute, second, a fractional part including its dot, and any trailing text
     * that is treated as a time zone id. The fraction group is not optional, so a string such as
     * "12:30:05" with no dot does not match.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("^([0-9]{1,2}):([0-9]{1,2}):([0-9]{1,2})((?:\\.)[0-9]+)(.*)");

    public TimeValue parseValue(Object c, Column column, RestSession session) throws ConversionException {
        String theString = (String) c;
        // On a parse failure an indexed column, or a type marked null-on-error, gets null; any
        // other column raises a conversion error that carries the session and column.
        try {
            return parseTime(theString, column);
        } catch (ParseException e) {
            if (column.isIndexed() || column.getType().isNullOnError())
                return null;
            throw ErrorFactory.conversionError(session, column, e, null);
        }
    }
    public static TimeValue parseTime(String theString, Column column) throws ParseException {
        long theTime;
        String format = column.getFormatting();
        if (format == null
                || format.isEmpty()
                || format == TypeInfo.FORMAT_NONE
                || format == TypeInfo.FORMAT_EPOCH
                || format == TypeInfo.SQL_TIME_LITERAL
                || format == TypeInfo.SQL_LITERAL)
        {
            // With no custom pattern, DateTimeParser does the parsing, and the first three
            // elements of its result are used as hour, minute and second.
            long[] x = DateTimeParser.parseDateTime(theString, 2, 0);
            return ValueFactory.timeOfDay((int) x[0], (int) x[1], (int) x[2]);
        } else {
            // SimpleDateFormat is not thread-safe, so each call on the formatter is made while
            // locked on the cache.
            synchronized (DateTimeType.formatCache) {
                SimpleDateFormat formatter = DateTimeType.getFormatter(column.getFormatting());
                try {
                    // The remainder by 86,400,000 ms keeps only the position within a day of the
                    // parsed instant. For example, "13:45" parsed as 13:45 on the epoch day keeps
                    // 49,500,000 ms if the formatter's zone is UTC.
                    theTime = formatter.parse(theString).getTime() % 86400000L; // only time
                } catch (ParseException e) {
                    // An indexed column gets null here. Any other failure is rethrown, so
                    // parseValue can still return null when the type is marked null-on-error.
                    if (column.isIndexed()) {
                        return null;
                    }
                    throw e;
                }
            }
        }
        return ValueFactory.timeValue(theTime);
    }

    public Object toTimeText(TimeValue c, Column column, RestSession session) throws ConversionException {
        long theTime = DateMath.toMillis(c);
        String format = column.getFormatting();
        // The epoch sentinel prints the raw millisecond count as a decimal number.
        if (format == TypeInfo.FORMAT_EPOCH) {
            return Long.toString(theTime);
        } else if (format == null
                || format.isEmpty()
                || format == TypeInfo.FORMAT_NONE
                || format == TypeInfo.SQL_TIME_LITERAL
                || format == TypeInfo.SQL_LITERAL) {
            // Default text comes from DateFactory using the session calendar and a 30-character
            // scratch buffer.
            return DateFactory.timeToText(theTime, SessionContext.current().getCalendar(), new char[30]);
        } else {
            synchronized (DateTimeType.formatCache) {
                SimpleDateFormat formatter = DateTimeType.getFormatter(format);
                // The TimeValue object itself is passed to SimpleDateFormat.format, under the same
                // lock as parsing.
                return formatter.format(c);
            }
        }
    }

    public Object formatTime(TimeValue c, Column column, RestSession session) throws ConversionException {
        if(c == null) {
            return "null";
        } else {
            GregorianCalendar cal = SessionContext.current().getCalendar();
            // SQL_TIME_LITERAL writes a typed literal such as time'09:05:03.042'. SQL_LITERAL
            // writes the same digits without the time' prefix and closing quote. Whole seconds
            // omit the fraction, as in 09:05:03.
            boolean addType = column.getType().getFormatting() == TypeInfo.SQL_TIME_LITERAL;

            if(addType || column.getType().getFormatting() == TypeInfo.SQL_LITERAL) {
                StringBuilder sb = new StringBuilder();
                // Fields are read from the session calendar, so the printed hour follows that
                // calendar's time zone.
                cal.setTimeInMillis(DateMath.toMillis(c));
                if (addType) {
                    sb.append("time'");
                }
                sb.append(twoDigits(cal.get(Calendar.HOUR_OF_DAY))).append(':');
                sb.append(twoDigits(cal.get(Calendar.MINUTE))).append(':');
                sb.append(twoDigits(cal.get(Calendar.SECOND)));
                int millis = cal.get(Calendar.MILLISECOND);
                if (millis > 0) {
                    sb.append('.').append(threeDigits(millis));
                }
                if (addType) {
                    sb.append('\'');
                }
                return sb.toString();
            } else {
                return DateFactory.timeToText(DateMath.toMillis(c), cal, new char[30]);
            }
        }
    }

    /**
     * Pads to two digits with a leading zero: 7 becomes "07" and 42 stays "42".
     */
    private static String twoDigits(int i) {
        if (i <= 9)
            return "0" + i;
        return Integer.toString(i);
    }

    /**
     * Pads to three digits for the millisecond part: 5 becomes "005" and 42 becomes "042".
     */
    private static String threeDigits(int i) {
        if (i <= 9)
            return "00" + i;
        if (i <= 99)
            return "0" + i;
        return Integer.toString(i);
    }

    public String formatAsString(TimeValue time, Column column, RestSession session) throws ConversionException {
        return ValueFormatter.timeToString(time);
    }

    static TimeValue parseTimeString(String str) {
        Long millis = null;
        int hour = 0, minute = 0, second = 0, fraction = 0;
        String tz = null;

        Matcher matcher = TIME_PATTERN.matcher(str);
        if (matcher.matches()) {
            hour = Integer.parseInt(matcher.group(1));
            minute = Integer.parseInt(matcher.group(2));
            second = Integer.parseInt(matcher.group(3));
            if (matcher.groupCount() > 3) {
                // The fraction is right-padded to nine digits as nanoseconds; for example ".5"
                // becomes 500000000, and dividing by 1,000,000 below gives 500 ms.
                String str2 = StringUtils.padEnd(matcher.group(4).substring(1), 9, '0');
                fraction = Integer.parseInt(str2);
            }
            if (matcher.groupCount() > 4) {
                // Any text after the fraction is passed to TimeZone.getTimeZone as a zone id; an
                // empty remainder keeps the session calendar.
                tz = matcher.group(5).isEmpty() ? null : matcher.group(5);
            }
            // For example 12:30:05.5 gives 43,200,000 + 1,800,000 + 5,000 + 500 = 45,005,500 ms.
            millis = hour * 3600000L + minute * 60000L + second * 1000L + fraction / 1000000L;
        } else {
            // A string that does not match the pattern is read as a plain millisecond count, and a
            // non-numeric string throws NumberFormatException.
            millis = Long.valueOf(str);
        }
        // epoch time
        Calendar cal;
        SessionContext sctx = SessionContext.current();
        if(tz == null) {
            cal = sctx.getCalendar();
        } else {
            cal = Calendar.getInstance(TimeZone.getTimeZone(tz));
        }

        // clear() and the explicit 1970-01-01 date anchor the time on the epoch day in the chosen
        // zone. Setting SECOND to the total seconds, for example 45005, relies on Calendar's
        // default lenient mode to roll the surplus into minutes and hours.
        cal.clear();
        cal.set(Calendar.YEAR, 1970);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.SECOND, (int) (millis / 1000));
        cal.set(Calendar.MILLISECOND, (int) (millis % 1000));
        return ValueFactory.timeValue(cal.getTimeInMillis());
    }

    @Override
    public Object formatValue(Object c, Column column, RestSession session) throws ConversionException {
        return formatTime((TimeValue) c, column, session);
    }

    @Override
    public Object toText(Object c, Column column, RestSession session) throws ConversionException {
        return toTimeText((TimeValue) c, column, session);
    }

    @Override
    public String toDisplayString(Object value, Object column, Object session) throws ConversionException {
        return formatAsString((TimeValue) value, (Column) column, (RestSession) session);
    }

    @Override
    public Object formatObject(Object value, Object column, Object session) throws ConversionException {
        return formatTime((TimeValue) value, (Column) column, (RestSession) session);
    }

    @Override
    public Object toTextObject(Object value, Object column, Object session) throws ConversionException {
        return toTimeText((TimeValue) value, (Column) column, (RestSession) session);
    }

    @Override
    public Object parseObject(Object value, Object column, Object session) throws ConversionException {
        return parseValue(value, (Column) column, (RestSession) session);
    }
}
