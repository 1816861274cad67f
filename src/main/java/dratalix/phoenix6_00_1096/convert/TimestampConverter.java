package dratalix.phoenix6_00_1096.convert;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.regex.Pattern;

import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.TypedValue;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.type.DateValue;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;

/**
 * Stateless singleton that converts a typed value to a DateValue holding an instant, with the
 * nanos rounded to the requested number of fractional digits.
 */
public class TimestampConverter extends AbstractValueConverter {

    private static final TimestampConverter INSTANCE = new TimestampConverter();

    /**
     * A decimal number, as text services send epoch seconds, e.g. "1.7041968E9" or
     * "1704196800.123456".
     */
    private static final Pattern SECONDS_PATTERN = Pattern.compile("[+-]?([0-9]+\\.?[0-9]*|\\.[0-9]+)([Ee][+-]?[0-9]+)?");

    private static final BigDecimal NANOS_PER_SECOND = BigDecimal.valueOf(1000000000L);

    public static TimestampConverter getInstance() {
        return INSTANCE;
    }

    private TimestampConverter() {

    }

    /**
     * Returns null after reporting when the source type cannot become a timestamp or the text
     * does not parse. Text is either a decimal number of epoch seconds or a date and time
     * (DateTimeParser), e.g. "2024-01-02 03:04:05.123456 UTC"; a date and time without a zone is
     * read in the session's zone. BigInt is read as epoch milliseconds, the other numeric types
     * as epoch seconds.
     *
     * @param precision the number of fractional second digits to keep
     */
    public DateValue convertToTimestamp(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {
        final DataType2 type = dataElement.getType();
        final TypedValue<?> value = dataElement instanceof TypedValue ? (TypedValue<?>) dataElement : null;
        DateValue z = null;
        switch (type) {
        case Date:
        case Timestamp:
        case TimestampWithTimeZone: {
            z = (DateValue) value.getData();
            break;
        }
        case BigInt: {
            z = ValueFactory.createTimestamp(((Long) value.getData()).longValue());
            break;
        }
        case Integer: {
            z = ValueFactory.createDateValue(((Integer) value.getData()).intValue(), 0, 0);
            break;
        }
        case Decimal:
        case Numeric:
        case Double:
        case Float:
        case Real: {
            try {
                z = fromSeconds(new BigDecimal(value.getData().toString()));
            } catch (NumberFormatException e) {
                // NaN and the infinities
                reportConversionError(zColumn, type, DataType2.Timestamp, value.getData(), e.getClass().getSimpleName());
            }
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
                text = text.trim();
                try {
                    if (SECONDS_PATTERN.matcher(text).matches()) {
                        z = fromSeconds(new BigDecimal(text));
                    } else {
                        long[] dt = DateTimeParser.parseDateTime(text, DateTimeParser.DATE_AND_TIME, 0);
                        z = ValueFactory.createDateValue(dt[0], (int) dt[1], (int) dt[2]);
                    }
                } catch (ParseException e) {
                    reportConversionError(zColumn, type, DataType2.Timestamp, text, e.getClass().getSimpleName());
                }
            }
            break;
        }
        case Null: {
            break;
        }
        default: {
            reportInvalidConversion(zColumn, type, DataType2.Timestamp, value == null ? dataElement : value.getData());
            break;
        }
        }
        if (z != null) {
            long[] rounded = roundFraction(z.getSeconds(), z.getNanos(), precision);
            if (rounded[0] != z.getSeconds() || rounded[1] != z.getNanos()) {
                z = ValueFactory.createDateValue(rounded[0], (int) rounded[1], 0);
            }
        }

        final TraceLogger2 traceLogger = restSession.logger;
        if (traceLogger.isFinestLoggable()) {
            traceConversion(traceLogger, type, value, dataElement, z == null ? null : z.format(), "PxTimestamp");
        }
        return z;
    }

    /**
     * @return the instant of the epoch seconds; digits below the nanosecond are dropped
     */
    private static DateValue fromSeconds(BigDecimal seconds) {
        BigDecimal whole = seconds.setScale(0, RoundingMode.FLOOR);
        int nanos = seconds.subtract(whole).multiply(NANOS_PER_SECOND).setScale(0, RoundingMode.FLOOR).intValue();
        return ValueFactory.createDateValue(whole.longValueExact(), nanos, 0);
    }

    @Override
    public Object convert(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {
        return convertToTimestamp(restSession, zColumn, dataElement, maxLength, precision);
    }
}
