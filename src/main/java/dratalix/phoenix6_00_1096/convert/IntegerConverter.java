/*
 * Converts a typed column value into an Integer, checking range and fractional loss for wider
 * numeric sources. One switch selects a rule per source type: longs, decimals and doubles are
 * range-checked and then tested for exactness, strings are parsed as decimal integers, booleans
 * become 1 or 0, and int-backed types go through ValueFactory. Unsupported types, out-of-range
 * values and values with a fractional part are reported through the inherited helpers and leave
 * the result null. The outcome is traced at finest level before return.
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
import dratalix.phoenix6_00_1096.sql.types.DecimalLimits;

public class IntegerConverter extends AbstractValueConverter {

    private static final IntegerConverter INSTANCE = new IntegerConverter();

    public static IntegerConverter getInstance() {
        return INSTANCE;
    }

    private IntegerConverter() {

    }

    public Integer convertToInteger(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {

        final DataType2 type = dataElement.getType();
        final TypedValue value = (TypedValue)dataElement;
        Integer z = null;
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
        case Time:
        case TimeWithTimeZone:
        case Timestamp:
        case TimestampWithTimeZone: {
            reportInvalidConversion(zColumn, type, DataType2.Integer, value.getData());
            break;
        }
        case BigInt: {
            long val = ((Long)value.getData()).longValue();
            // The bounds are Integer.MAX_VALUE and Integer.MIN_VALUE, so 2147483648 is reported
            // and -2147483648 is accepted.
            if (val > 2147483647L || val < -2147483648L) {
                reportOutOfRange(zColumn, type, DataType2.Integer, value.getData());
            } else {
                z = ValueFactory.integerFromLong(val);
            }
            break;
        }
        case Bit:
        case Boolean: {
            // True gives 1 and false the int value of the shared zero constant, boxed back into an
            // Integer.
            z = ((Boolean)value.getData()).booleanValue() ? 1 : ValueFactory.INTEGER_ZERO.intValue();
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
                    // Integer.parseInt accepts only an optional sign and digits, so "12.0" or "
                    // 12" fail and are reported.
                    z = ValueFactory.integerOf(Integer.parseInt(val));
                } catch (Exception e) {
                    z = null;
                    String ftName = e.getClass().getSimpleName();
                    // The extracted string, not the raw data object, goes into the error report.
                    reportConversionError(zColumn, type, DataType2.Integer, val, ftName);
                }
            }
            break;
        }
        case Decimal:
        case Numeric: {
            BigDecimal val = (BigDecimal)value.getData();
            // Range is checked before exactness, so a too-large value is reported out of range
            // even if it also has a fraction.
            if ((val.compareTo(DecimalLimits.INT_MAX) > 0) || (val.compareTo(DecimalLimits.INT_MIN) < 0)) {
                reportOutOfRange(zColumn, type, DataType2.Integer, value.getData());
            } else if (!isIntegral(val)) {
                // A fractional decimal such as 3.5 is reported as truncation instead of being
                // rounded.
                z = null;
                reportTruncation(zColumn, type, DataType2.Integer, value.getData(), false);
            } else {
                z = ValueFactory.integerOf(val.intValue());
            }
            break;
        }
        case Double:
        case Float:
        case Real: {
            double val = ((Double)value.getData()).doubleValue();
            // NaN fails both comparisons and reaches the cast, which yields 0; since 0 differs
            // from NaN it is reported as a truncation rather than returned.
            if (val > 2.147483647E9d || val < -2.147483648E9d) {
                reportOutOfRange(zColumn, type, DataType2.Integer, value.getData());
            } else {
                int intValue = (int)val;
                // The cast drops the fraction, so 3.7 becomes 3 and the mismatch is reported,
                // while 3.0 passes as 3.
                if (intValue != val) {
                    reportTruncation(zColumn, type, DataType2.Integer, value.getData(), false);
                } else {
                    z = ValueFactory.integerOf(intValue);
                }
            }
            break;
        }
        case Integer:
        // Position is handled like the other int-backed types, and its data is cast to Integer.
        case Position:
        case SmallInt: {
            z = ValueFactory.canonicalInteger((Integer)value.getData());
            break;
        }
        case TinyInt: {
            // With session flag bit 2 set, string data is read as hexadecimal, e.g. "ff" gives
            // 255. A malformed string is reported as a conversion error and gives null.
            if ((restSession.getFlags() & 2) != 0 && (value.getData() instanceof String)) {
                try {
                    z = Integer.parseInt((String)value.getData(), 16);
                } catch (NumberFormatException e) {
                    z = null;
                    String ftName = e.getClass().getSimpleName();
                    reportConversionError(zColumn, type, DataType2.Integer, value.getData(), ftName);
                }
            } else {
                // Without the flag, or when the data is not a String, the data must already be an
                // Integer for this cast.
                z = ValueFactory.canonicalInteger((Integer)value.getData());
            }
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
            traceConversion(traceLogger, type, value, dataElement, string, "PxInteger");
        }

        return z;
    }

    @Override
    public Object convert(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {
        return convertToInteger(restSession, zColumn, dataElement, maxLength, precision);
    }
}
