/*
 * Converts a data element to Long through convertToLong, which switches on the element's
 * DataType2, converts the typed value by the case for that type, reports through the inherited
 * report methods whenever no Long results, and traces the outcome at finest level. convert only
 * delegates to it, so callers of the AbstractValueConverter form get the same result. maxLength
 * and precision are not read here.
 */
package dratalix.phoenix6_00_1096.convert;

import java.math.BigDecimal;

import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.TypedValue;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;

/**
 * Stateless singleton that converts a typed value to Long. Any value that would need rounding or
 * falls outside the long range yields null.
 */
public class BigIntConverter extends AbstractValueConverter {

    private static final BigIntConverter INSTANCE = new BigIntConverter();

    /**
     * The long bounds are held as BigDecimal so that decimal and double values are compared
     * exactly, without the wrap-around a cast to long would give.
     */
    private static final BigDecimal LONG_MAX = BigDecimal.valueOf(Long.MAX_VALUE);
    private static final BigDecimal LONG_MIN = BigDecimal.valueOf(Long.MIN_VALUE);

    public static BigIntConverter getInstance() {
        return INSTANCE;
    }

    private BigIntConverter() {

    }

    /**
     * Returns null after reporting when the source type is unsupported or the value is out of
     * range, fractional or unparseable. Text is read as a decimal integer, e.g. "-42".
     */
    public Long convertToLong(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {
        final DataType2 type = dataElement.getType();
        // This is null when the element is not a TypedValue; the default case then reports the
        // element itself.
        final TypedValue<?> value = dataElement instanceof TypedValue ? (TypedValue<?>) dataElement : null;
        Long z = null;
        switch (type) {
        case BigInt: {
            z = (Long) value.getData();
            break;
        }
        case Integer:
        case SmallInt:
        case TinyInt: {
            z = ValueFactory.toLong(((Integer) value.getData()).longValue());
            break;
        }
        case Bit:
        case Boolean: {
            // true becomes 1 and false becomes 0.
            z = ValueFactory.toLong(((Boolean) value.getData()).booleanValue() ? 1 : 0);
            break;
        }
        case Char:
        case LongVarChar:
        case NVarChar:
        case Clob:
        case VarChar:
        case VarCharIgnoreCase: {
            String val = getStringValue(zColumn, value);
            if (val != null) {
                try {
                    // parseLong accepts only an optional sign and decimal digits within the long
                    // range, so "1.5", "4e2" or "9223372036854775808" throw and are reported,
                    // leaving the result null.
                    z = ValueFactory.toLong(Long.parseLong(val));
                } catch (NumberFormatException e) {
                    reportConversionError(zColumn, type, DataType2.BigInt, val, e.getClass().getSimpleName());
                }
            }
            break;
        }
        case Decimal:
        case Numeric:
        case Double:
        case Float:
        case Real: {
            // NaN and the infinities have no decimal form and are out of range.
            Object data = value.getData();
            // Data that is not a Double, such as a BigDecimal, counts as finite.
            boolean finite = !(data instanceof Double) || Double.isFinite((Double) data);
            // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
            // 0.1000000000000000055…, which is not integral and is reported rather than rounded.
            BigDecimal val = !finite ? null : data instanceof BigDecimal ? (BigDecimal) data : new BigDecimal((Double) data);
            // The range is checked before the fraction, so 1.5E19 is reported as out of range and
            // not as truncation.
            if (val == null || val.compareTo(LONG_MAX) > 0 || val.compareTo(LONG_MIN) < 0) {
                reportOutOfRange(zColumn, type, DataType2.BigInt, data);
            } else if (!isIntegral(val)) {
                reportTruncation(zColumn, type, DataType2.BigInt, data, false);
            } else {
                // longValue is exact here because the value is integral and within the long
                // bounds.
                z = ValueFactory.toLong(val.longValue());
            }
            break;
        }
        // A null value gives null without any report.
        case Null: {
            break;
        }
        default: {
            reportInvalidConversion(zColumn, type, DataType2.BigInt, value == null ? dataElement : value.getData());
            break;
        }
        }

        final TraceLogger2 traceLogger = restSession.logger;
        // The level check means the trace text is only built when finest logging is on.
        if (traceLogger.isFinestLoggable()) {
            traceConversion(traceLogger, type, value, dataElement, z == null ? null : z.toString(), "PxBigInt");
        }
        return z;
    }

    @Override
    public Object convert(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {
        return convertToLong(restSession, zColumn, dataElement, maxLength, precision);
    }
}
