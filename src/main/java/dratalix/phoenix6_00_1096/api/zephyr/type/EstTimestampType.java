/*
 * Converts between timestamps and their epoch-millisecond forms, accepting input text in three
 * shapes. parseValue picks the parser from the separator it finds: '-' goes to DateTimeParser, '/'
 * goes to an EST-zoned SimpleDateFormat, and anything else is read as epoch time. Every parse
 * failure becomes a ConversionException. The plain form is the millisecond count itself, the
 * literal form is its decimal string, and the text form uses ValueFormatter; the Object-typed
 * overrides cast and delegate.
 */
package dratalix.phoenix6_00_1096.api.zephyr.type;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.type.DateMath;
import dratalix.phoenix6_00_1096.api.type.DateValue;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.api.type.ValueFormatter;
import dratalix.phoenix6_00_1096.convert.DateTimeParser;

public class EstTimestampType extends TypeConverter {
    public static final EstTimestampType INSTANCE = new EstTimestampType();

    /**
     * The zone is looked up once; EST_RAW_OFFSET is its raw offset in milliseconds, read at class
     * load.
     */
    public static final TimeZone ESTTimeZone = TimeZone.getTimeZone("EST");
    public static final int EST_RAW_OFFSET = ESTTimeZone.getRawOffset();
    public static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Only this formatter is set to EST, and since it is shared its parse runs while synchronized
     * on the formatter itself.
     */
    public static final SimpleDateFormat SLASH_DATE_FORMAT = new SimpleDateFormat("M/d/yyyy HH:mm:ss");
    static {
        SLASH_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("EST"));
    }

    /**
     * Protected, so INSTANCE is the usual entry point while subclasses remain possible.
     */
    protected EstTimestampType() { }

    public DateValue parseValue(Object value, Column column, RestSession session) throws ConversionException {
        if (value == null) {
            return null;
        }
        String str = (String)value;
        long timeMillis;
        try {
            // Requires position > 0, so a leading minus as in "-1500" is not taken as a date
            // separator and falls through to the epoch branch.
            if (str.indexOf('-') > 0) {
                timeMillis = DateTimeParser.parseToMillis((String)value);
            } else if (str.indexOf('/') > 0) {
                synchronized (SLASH_DATE_FORMAT) {
                    timeMillis = SLASH_DATE_FORMAT.parse((String)value).getTime();
                }
            } else {
                timeMillis = DateTimeParser.parseUnixEpoch((String)value, 1000);
            }
        } catch (ParseException e) {
            // Both failure kinds become ConversionException carrying the raw text; unlike
            // DateTimeType, there is no null fallback for indexed or nullable columns.
            throw ErrorFactory.create(session, column, e, str);
        } catch (NumberFormatException e) {
            throw ErrorFactory.create(session, column, e, str);
        }
        return ValueFactory.createTimestamp(timeMillis);
    }

    public Object toEpochMillis(DateValue value, Column column, RestSession session) throws ConversionException {
        // Plain form returns the milliseconds as a boxed Long, while toEpochMillisString returns
        // the same count as text.
        long timeMillis = DateMath.toMillis(value);
        return timeMillis;
    }

    public Object toEpochMillisString(DateValue value, Column column, RestSession session) throws ConversionException {
        return Long.toString(DateMath.toMillis(value));
    }

    @Override
    public Object formatPlainValue(Object value, Column column, RestSession session) throws ConversionException {
        return toEpochMillis((DateValue)value, column, session);
    }

    @Override
    public Object formatLiteralValue(Object value, Column column, RestSession session) throws ConversionException {
        return toEpochMillisString((DateValue)value, column, session);
    }

    public String formatAsText(DateValue value, Column c, RestSession s) throws ConversionException {
        return ValueFormatter.formatDate(value);
    }

    @Override
    public String toText(Object value, Object column, Object session) throws ConversionException {
        return formatAsText((DateValue)value, (Column)column, (RestSession)session);
    }

    @Override
    public Object toLiteral(Object value, Object column, Object session) throws ConversionException {
        return toEpochMillisString((DateValue)value, (Column)column, (RestSession)session);
    }

    @Override
    public Object toPlain(Object value, Object column, Object session) throws ConversionException {
        return toEpochMillis((DateValue)value, (Column)column, (RestSession)session);
    }

    @Override
    public Object parse(Object value, Object column, Object session) throws ConversionException {
        return parseValue(value, (Column)column, (RestSession)session);
    }
}
