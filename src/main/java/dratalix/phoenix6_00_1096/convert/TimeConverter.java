package dratalix.phoenix6_00_1096.convert;

import java.text.ParseException;

import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.TypedValue;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.type.DateValue;
import dratalix.phoenix6_00_1096.api.type.TimeValue;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;

/**
 * Stateless singleton that converts a typed value to a TimeValue (time of day), with the nanos
 * rounded to the requested number of fractional digits. Not the type converter of
 * api.zephyr.type.
 */
public class TimeConverter extends AbstractValueConverter {

    private static final TimeConverter INSTANCE = new TimeConverter();

    private static final long SECONDS_PER_DAY = 86400L;

    public static TimeConverter getInstance() {
        return INSTANCE;
    }

    private TimeConverter() {

    }

    /**
     * Returns null after reporting when the source type cannot become a time or the text does not
     * parse. Text is a time as DateTimeParser reads it, e.g. "03:04:05.123456"; a timestamp gives
     * its UTC time of day and BigInt is read as epoch milliseconds.
     *
     * @param precision the number of fractional second digits to keep
     */
    public TimeValue convertToTime(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {
        final DataType2 type = dataElement.getType();
        final TypedValue<?> value = dataElement instanceof TypedValue ? (TypedValue<?>) dataElement : null;
        TimeValue z = null;
        switch (type) {
        case Time:
        case TimeWithTimeZone: {
            z = (TimeValue) value.getData();
            break;
        }
        case Timestamp:
        case TimestampWithTimeZone: {
            DateValue dv = (DateValue) value.getData();
            z = ValueFactory.timeOfDay((int) Math.floorMod(dv.getSeconds(), SECONDS_PER_DAY), dv.getNanos(), 0);
            break;
        }
        case BigInt: {
            z = ValueFactory.timeValue(((Long) value.getData()).longValue());
            break;
        }
        case Char:
        case LongVarChar:
        case NVarChar:
        case Clob:
        case VarChar:
        case VarCharIgnoreCase: {
            String text = getStringValue(zColumn, value);
            if (text != null && !text.trim().isEmpty()) {
                try {
                    long[] t = DateTimeParser.parseDateTime(text.trim(), DateTimeParser.TIME, 0);
                    z = ValueFactory.timeOfDay((int) Math.floorMod(t[0], SECONDS_PER_DAY), (int) t[1], (int) t[2]);
                } catch (ParseException e) {
                    reportConversionError(zColumn, type, DataType2.Time, text, e.getClass().getSimpleName());
                }
            }
            break;
        }
        case Null: {
            break;
        }
        default: {
            reportInvalidConversion(zColumn, type, DataType2.Time, value == null ? dataElement : value.getData());
            break;
        }
        }
        if (z != null) {
            long[] rounded = roundFraction(z.getSeconds(), z.getNanos(), precision);
            if (rounded[1] != z.getNanos()) {
                z = ValueFactory.timeOfDay((int) (rounded[0] % SECONDS_PER_DAY), (int) rounded[1], 0);
            }
        }

        final TraceLogger2 traceLogger = restSession.logger;
        if (traceLogger.isFinestLoggable()) {
            traceConversion(traceLogger, type, value, dataElement, z == null ? null : z.toTimeString(), "PxTime");
        }
        return z;
    }

    @Override
    public Object convert(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {
        return convertToTime(restSession, zColumn, dataElement, maxLength, precision);
    }
}
