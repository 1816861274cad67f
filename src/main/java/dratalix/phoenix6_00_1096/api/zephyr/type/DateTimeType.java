/*
 * Converts between timestamp values and their text forms for a column, choosing the route from the
 * column's formatting constant. Parsing goes through parseTimestamp. ISO-style or empty formats go
 * to DateTimeParser, RFC-style text goes to the hand-written parseDateText, epoch text goes to
 * parseUnixEpoch, and any other pattern goes to a cached SimpleDateFormat. Formatting maps the
 * formatting constant to a SimpleDateFormat pattern and renders it through formatWithPattern in
 * UTC. All cached formatters live in one shared map and are used only while holding that map's
 * lock, and the Object-typed overrides just cast and delegate to the typed methods.
 */
package dratalix.phoenix6_00_1096.api.zephyr.type;

import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.type.DateValue;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.api.type.ValueFormatter;
import dratalix.phoenix6_00_1096.convert.DateTimeParser;
import dratalix.phoenix6_00_1096.sql.SessionContext;

public class DateTimeType extends TypeConverter {

  /**
   * Shared instance; the only state the class keeps is in its static maps.
   */
  public static final DateTimeType INSTANCE = new DateTimeType();

  static final String ISO_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

  static final String RFC_DATETIME_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";

  /**
   * Pattern-to-formatter cache shared by all threads; neither the HashMap nor SimpleDateFormat is
   * thread-safe, so every lookup and use happens inside synchronized (formatCache).
   */
  static final Map<String, SimpleDateFormat> formatCache = new HashMap<String, SimpleDateFormat>();

  /**
   * Checks only the shape of exactly eight characters; parseDateText relies on this when it slices
   * fixed positions 0-2, 3-5 and 6-8.
   */
  private static final Pattern TIME_PATTERN = Pattern.compile("[012][0-9]:[0-5][0-9]:[0-5][0-9]");

  /**
   * jsonValue must be a String; a failed parse is reported only for a column that is neither
   * indexed nor nullable, otherwise the value becomes null.
   */
  public DateValue parseValue(Object jsonValue, Column column, RestSession session) throws ConversionException {
    try {
      return parseTimestamp((String) jsonValue, column);
    } catch (ParseException e) {
      if (!column.isIndexed() && !column.getType().isNullable())
        throw ErrorFactory.create(session, column, e, null);
      return null;
    }
  }

  @Override
  public Object formatLiteralValue(Object value, Column column, RestSession session) throws ConversionException {
    return formatTimestamp((DateValue) value, column, session);
  }

  @Override
  public Object formatPlainValue(Object value, Column column, RestSession session) throws ConversionException {
    return formatWithType((DateValue) value, column, session);
  }

  @Override
  public String toText(Object value, Object column, Object session) throws ConversionException {
    return formatAsText((DateValue) value, (Column) column, (RestSession) session);
  }

  @Override
  public Object toLiteral(Object value, Object column, Object session) throws ConversionException {
    return formatTimestamp((DateValue) value, (Column) column, (RestSession) session);
  }

  @Override
  public Object toPlain(Object value, Object column, Object session) throws ConversionException {
    return formatWithType((DateValue) value, (Column) column, (RestSession) session);
  }

  @Override
  public Object parse(Object value, Object column, Object session) throws ConversionException {
    return parseValue(value, (Column) column, (RestSession) session);
  }

  public String formatAsText(DateValue value, Column c, RestSession s) throws ConversionException {
    return ValueFormatter.formatDate(value);
  }

  /**
   * A DateValue becomes a Timestamp from whole seconds times 1000, then setNanos replaces the
   * fraction, e.g. 10 s and 250000000 ns give getTime() 10250.
   */
  static String formatWithPattern(Object value, String pattern) throws IllegalArgumentException {
    if (value instanceof DateValue) {
      DateValue ds = (DateValue) value;
      Timestamp ts = new Timestamp(ds.getSeconds() * 1000L);
      ts.setNanos(ds.getNanos());
      value = ts;
    }
    // Reference comparison, so only the TypeInfo constant itself selects this branch, which prints
    // epoch milliseconds without any formatter.
    if (pattern == TypeInfo.EPOCH_MILLIS)
      return Long.toString(((Timestamp) value).getTime());
    synchronized (formatCache) {
      return getFormatter(pattern).format(value);
    }
  }

  /**
   * All three ISO-style constants render with the zone-offset pattern, and since cached formatters
   * use UTC the offset prints as +0000; any other formatting string is used directly as a
   * SimpleDateFormat pattern.
   */
  public Object formatWithType(DateValue value, Column column, RestSession session) throws ConversionException {
    String format = column.getFormatting();
    if (format == TypeInfo.ISO_DATETIME_ZONE || format == TypeInfo.DATETIME_LITERAL || format == TypeInfo.ISO_DATETIME)
      format = ISO_DATETIME_FORMAT;
    else if (format == TypeInfo.RFC_DATETIME)
      format = RFC_DATETIME_FORMAT;
    return formatWithPattern(value, format);
  }

  /**
   * Unlike formatWithType, DATETIME_LITERAL is wrapped as a quoted literal, e.g. epoch zero
   * renders as datetime'1970-01-01T00:00:00.000', and ISO_DATETIME has no zone.
   */
  public Object formatTimestamp(DateValue value, Column column, RestSession session) throws ConversionException {
    String format = column.getFormatting();
    if (format == TypeInfo.DATETIME_LITERAL)
      format = "'datetime'''yyyy-MM-dd'T'HH:mm:ss.SSS''";
    // Not chained to the check above; once replaced, format equals no constant and passes through
    // unchanged.
    if (format == TypeInfo.ISO_DATETIME)
      format = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    else if (format == TypeInfo.ISO_DATETIME_ZONE)
      format = ISO_DATETIME_FORMAT;
    else if (format == TypeInfo.RFC_DATETIME)
      format = RFC_DATETIME_FORMAT;
    return formatWithPattern(value, format);
  }

  /**
   * Only the custom-pattern path returns null for an indexed column instead of throwing; every
   * other failure propagates as ParseException to the caller.
   */
  public static DateValue parseTimestamp(String input, Column column) throws ParseException {
    String format = column.getFormatting();
    if (format == null || format.isEmpty() || format == TypeInfo.ISO_DATETIME_ZONE || format == TypeInfo.DATETIME_LITERAL
        || format == TypeInfo.ISO_DATETIME) {
      // The second argument is 1 for DATE columns and 3 otherwise; the three returned elements are
      // passed in order to createDateValue.
      long[] dt = DateTimeParser.parseDateTime(input, column.getSqlType() == Types.DATE ? 1 : 3, 0);
      return ValueFactory.createDateValue(dt[0], (int) dt[1], (int) dt[2]);
    } else {
      long millis;
      if (format == TypeInfo.RFC_DATETIME) {
        millis = parseDateText(input);
      } else if (format == TypeInfo.EPOCH_MILLIS) {
        millis = DateTimeParser.parseUnixEpoch(input, 1000);
      } else {
        // Lookup and parse both stay under the cache lock because the formatter instance is
        // shared.
        synchronized (formatCache) {
          SimpleDateFormat formatter = getFormatter(format);
          try {
            millis = formatter.parse(input).getTime();
          } catch (ParseException e) {
            if (column.isIndexed())
              return null;
            throw e;
          }
        }
      }
      // Holds the millisecond remainder, e.g. millis 1500 gives 500 here and seconds 1, and 500 *
      // 1000000 = 500000000 nanoseconds below.
      int nanos = (int) (millis % 1000);
      long seconds = (millis - nanos) / 1000;
      // Offset of the session's time zone at this instant, if a session is active
      int offsetMs = 0;
      SessionContext session = SessionContext.current();
      if (session != null) {
        offsetMs = session.calendar.getTimeZone().getOffset(millis);
      }
      // The zone offset is converted from milliseconds to seconds; it stays 0 when no session is
      // active.
      return ValueFactory.createDateValue(seconds, nanos * 1000000, offsetMs / 1000);
    }
  }

  /**
   * Caller must hold the formatCache lock; builds one UTC formatter per distinct pattern and keeps
   * it, and an invalid pattern throws IllegalArgumentException from the constructor before
   * anything is cached.
   */
  static SimpleDateFormat getFormatter(String format) {
    SimpleDateFormat f = formatCache.get(format);
    if (f == null) {
      f = new SimpleDateFormat(format);
      f.setTimeZone(StringUtils.UTC_TIME_ZONE);
      formatCache.put(format, f);
    }
    return f;
  }

  /**
   * Holds full and three-letter names; parseDateText uses it only as a presence check on the first
   * group.
   */
  private static final Map<String, Integer> DAY_NAME_INDEX = new HashMap<String, Integer>();

  /**
   * Month numbers are 1-based; parseDateText subtracts one before handing them to Calendar.
   */
  private static final Map<String, Integer> MONTH_NAME_INDEX = new HashMap<String, Integer>();

  static {
    DAY_NAME_INDEX.put("Sun", 0);
    DAY_NAME_INDEX.put("Sunday", 0);
    DAY_NAME_INDEX.put("Mon", 1);
    DAY_NAME_INDEX.put("Monday", 1);
    DAY_NAME_INDEX.put("Tue", 2);
    DAY_NAME_INDEX.put("Tuesday", 2);
    DAY_NAME_INDEX.put("Wed", 3);
    DAY_NAME_INDEX.put("Wednesday", 3);
    DAY_NAME_INDEX.put("Thu", 4);
    DAY_NAME_INDEX.put("Thursday", 4);
    DAY_NAME_INDEX.put("Fri", 5);
    DAY_NAME_INDEX.put("Friday", 5);
    DAY_NAME_INDEX.put("Sat", 6);
    DAY_NAME_INDEX.put("Saturday", 6);

    MONTH_NAME_INDEX.put("Jan", 1);
    MONTH_NAME_INDEX.put("January", 1);
    MONTH_NAME_INDEX.put("Feb", 2);
    MONTH_NAME_INDEX.put("February", 2);
    MONTH_NAME_INDEX.put("Mar", 3);
    MONTH_NAME_INDEX.put("March", 3);
    MONTH_NAME_INDEX.put("Apr", 4);
    MONTH_NAME_INDEX.put("April", 4);
    MONTH_NAME_INDEX.put("May", 5);
    MONTH_NAME_INDEX.put("Jun", 6);
    MONTH_NAME_INDEX.put("June", 6);
    MONTH_NAME_INDEX.put("Jul", 7);
    MONTH_NAME_INDEX.put("July", 7);
    MONTH_NAME_INDEX.put("Aug", 8);
    MONTH_NAME_INDEX.put("August", 8);
    MONTH_NAME_INDEX.put("Sep", 9);
    MONTH_NAME_INDEX.put("September", 9);
    MONTH_NAME_INDEX.put("Oct", 10);
    MONTH_NAME_INDEX.put("October", 10);
    MONTH_NAME_INDEX.put("Nov", 11);
    MONTH_NAME_INDEX.put("November", 11);
    MONTH_NAME_INDEX.put("Dec", 12);
    MONTH_NAME_INDEX.put("December", 12);
  }

  // Parses date text that starts with a day of week, with the month name either before or after the day.
  static long parseDateText(String dateText) throws ParseException {
    Integer month = null, day = null, year = null, minute = null, hour = null, second = null;
    String timezoneName = null;

    // Padding so that lookups past the last group hit "." instead of running off the array
    String[] groups = (dateText.trim() + " . . . . . . . . . .").split("[-, ]");
    // Splitting on '-', ',' and space leaves empty groups between adjacent separators, e.g. "Sun,
    // 06 Nov 1994 08:49:37 GMT" gives "Sun", "", "06", "Nov", ..., which the skip loops step over.
    int index = 0;

    // The first group must be an exact day name, so leading spaces are trimmed but any other
    // prefix fails at once.
    if (!DAY_NAME_INDEX.containsKey(groups[index++]))
      throw new ParseException("Cannot find day of week at start of value", 0);
    while (groups[index].isEmpty())
      ++index;
    // A month name after the day name selects the order "Sun Nov 6 08:49:37 1994", with time
    // before year; otherwise the order is day, month, year, time.
    boolean monthFirst = MONTH_NAME_INDEX.containsKey(groups[index]);
    if (monthFirst) {
      month = MONTH_NAME_INDEX.get(groups[index++]);
      while (groups[index].isEmpty())
        ++index;
      day = parseDigits(groups[index++]);
    } else {
      day = parseDigits(groups[index++]);
      while (groups[index].isEmpty())
        ++index;
      // An unknown month name yields null here, which the day/month check below rejects.
      month = MONTH_NAME_INDEX.get(groups[index++]);
    }
    while (groups[index].isEmpty())
      ++index;
    if (monthFirst) {
      if (!TIME_PATTERN.matcher(groups[index]).matches())
        throw new ParseException("Expected HH:MM:SS at group", index);
      hour = parseDigits(groups[index].substring(0, 2));
      minute = parseDigits(groups[index].substring(3, 5));
      second = parseDigits(groups[index++].substring(6, 8));
      while (groups[index].isEmpty())
        ++index;
      year = parseDigits(groups[index++]);
    } else {
      year = parseDigits(groups[index++]);
      // Two-digit years pivot at 69 in the day-first order only, so 94 becomes 1994 and 50 becomes
      // 2050.
      if (year != null && year < 100)
        year += (year < 69 ? 2000 : 1900);
      while (groups[index].isEmpty())
        ++index;
      if (!TIME_PATTERN.matcher(groups[index]).matches())
        throw new ParseException("Expected HH:MM:SS at group", index);
      hour = parseDigits(groups[index].substring(0, 2));
      minute = parseDigits(groups[index].substring(3, 5));
      second = parseDigits(groups[index++].substring(6, 8));
    }

    if (hour == null || minute == null || second == null)
      throw new ParseException("HH:MM:SS portion of timestamp not formatted properly", 0);
    // parseDigits gives null for a non-digit and 0 for an empty group, so both are caught by these
    // null and range checks.
    if (year == null || year < 1 || year > 9999)
      throw new ParseException("Year portion of timestamp not formatted properly", 0);
    if (day == null || day < 1 || day > 31 || month == null || month < 1 || month > 12)
      throw new ParseException("Day/Month portion of timestamp not formatted properly", 0);

    while (groups[index].isEmpty())
      ++index;
    // The padding "." means no zone text followed; otherwise the next non-empty group is taken as
    // a zone ID.
    if (!groups[index].equals(".")) {
      timezoneName = groups[index];
    }
    if (timezoneName == null) {
      timezoneName = "UTC";
    }

    final Calendar calendar = Calendar.getInstance();
    // TimeZone.getTimeZone falls back to GMT for an unrecognised ID, so an unknown zone name is
    // not an error.
    calendar.setTimeZone(TimeZone.getTimeZone(timezoneName));
    // Zeroing first clears the millisecond field, which set() leaves untouched, so the result is
    // always whole seconds.
    calendar.setTimeInMillis(0L);
    calendar.set(year, month - 1, day, hour, minute, second);
    return calendar.getTimeInMillis();
  }

  /**
   * Returns null on any non-digit and 0 for an empty string; there is no overflow check.
   */
  private static Integer parseDigits(String text) {
    int value = 0;
    for (int k = 0; k < text.length(); k++) {
      char ch = text.charAt(k);
      if (ch < '0' || ch > '9')
        return null;
      value = 10 * value + (ch - '0');
    }
    return value;
  }
}
