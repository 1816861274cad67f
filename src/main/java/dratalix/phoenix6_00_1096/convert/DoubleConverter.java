/*
 * Converts a typed column value into a Double, checking that numeric sources survive the change
 * without losing digits. Each source type has its own rule in a single switch: ints widen
 * directly, longs and decimals are checked by converting back, strings are parsed, and doubles
 * pass through. Types that cannot become a double, and values that are out of range or would lose
 * precision, are reported through the inherited helpers and leave the result null. The outcome is
 * traced at finest level before return.
 */
package dratalix.phoenix6_00_1096.convert;

import java.math.BigDecimal;

import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.TypedValue;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;

public class DoubleConverter extends AbstractValueConverter {

    private static final DoubleConverter INSTANCE = new DoubleConverter();

    public static DoubleConverter getInstance() {
        return INSTANCE;
    }

    private DoubleConverter() {

    }

    public Double convertToDouble(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {

        final DataType2 type = dataElement.getType();
        final TypedValue value = (TypedValue)dataElement;
        Double z = null;
        switch (type) {
        case Row:
        case UDT:
        case Tuple:
        case Set:
        case List:
        case Map:
        case Binary:
        case Blob:
        case LongVarBinary:
        case VarBinary:
        case Date:
        case GUID:
        case IntervalDay:
        case IntervalDayToHour:
        case IntervalDayToMinute:
        case IntervalDayToSecond:
        case IntervalHour:
        case IntervalHourToMinute:
        case IntervalHourToSecond:
        case IntervalMinute:
        case IntervalMinuteToSecond:
        case IntervalMonth:
        case IntervalSecond:
        case IntervalYear:
        case IntervalYearToMonth:
        case Position:
        case Time:
        case TimeWithTimeZone:
        case Timestamp:
        case TimestampWithTimeZone: {
            reportInvalidConversion(zColumn, type, DataType2.Double, value.getData());
            break;
        }
        case BigInt: {
            long val = ((Long)value.getData()).longValue();
            double temp = val;
            // A round trip through long detects lost low digits: 9007199254740993 becomes
            // 9007199254740992.0 and is reported. Long.MAX_VALUE needs the second test, because
            // its double is 2^63, which casts back to Long.MAX_VALUE and would otherwise look
            // exact.
            if ((long)temp != val || temp == (double)Long.MAX_VALUE) {
                reportTruncation(zColumn, type, DataType2.Double, value.getData(), false);
            } else {
                z = Double.valueOf(val);
            }
            break;
        }
        case Bit:
        case Boolean: {
            // True gives 1.0 and false the shared zero constant.
            z = (((Boolean)value.getData()).booleanValue()) ? Double.valueOf(1.0d) : ValueFactory.DOUBLE_ZERO;
            break;
        }
        case Char:
        case LongVarChar:
        case NVarChar:
        case VarChar:
        case VarCharIgnoreCase:
        case Clob: {
            String val = getStringValue(zColumn, value);
            if (val != null) {
                int sLength = val.length();
                // Only a lowercase d or f suffix is removed before parsing, so "2.5f" is read as
                // 2.5.
                if (sLength > 0 && (val.charAt(sLength - 1) == 'd' || val.charAt(sLength - 1) == 'f')) {
                    val = val.substring(0, sLength - 1);
                }
                try {
                    z = Double.parseDouble(val);
                } catch (Exception e) {
                    z = null;
                    String ftName = e.getClass().getSimpleName();
                    reportConversionError(zColumn, type, DataType2.Double, value.getData(), ftName);
                }
            }
            break;
        }
        case Decimal:
        case Numeric: {
            BigDecimal val = (BigDecimal)value.getData();
            double temp = val.doubleValue();
            // A decimal beyond the double range becomes infinity and is reported out of range
            // rather than returned.
            if ((temp == Double.NEGATIVE_INFINITY) || (temp == Double.POSITIVE_INFINITY)) {
                z = null;
                reportOutOfRange(zColumn, type, DataType2.Double, value.getData());
            } else if (val.compareTo(new BigDecimal(temp)) != 0 && isPrecisionCheckEnabled(restSession)) {
                // Reached when the exact value of the double differs from the original; compareTo
                // ignores scale, so 1.50 matches, while 0.1 differs from the double's
                // 0.1000000000000000055511... With the session's precision check off, the nearest
                // double is returned instead.
                z = null;
                reportTruncation(zColumn, type, DataType2.Double, value.getData(), false);
            } else {
                z = Double.valueOf(temp);
            }
            break;
        }
        case Double:
        case Float:
        case Real: {
            z = (Double)value.getData();
            break;
        }
        case Integer:
        case SmallInt:
        case TinyInt: {
            // Every int fits exactly in a double, so no check is needed.
            z = Double.valueOf(((Integer)value.getData()).intValue());
            break;
        }
        default: {
            z = null;
            break;
        }
        }

        final TraceLogger2 traceLogger = restSession.logger;
        if (traceLogger.isFinestLoggable()) {
            final String string = (z == null) ? null : z.toString();
            traceConversion(traceLogger, type, value, dataElement, string, "PxDouble");
        }

        return z;
    }

    @Override
    public Object convert(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {
        return convertToDouble(restSession, zColumn, dataElement, maxLength, precision);
    }
}
