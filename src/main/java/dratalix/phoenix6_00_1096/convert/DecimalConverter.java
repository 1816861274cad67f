/*
 * Converts a typed column value into a BigDecimal, then enforces the column's limits: maxLength
 * caps the number of significant digits and precision is used as the target scale. Conversion
 * picks a rule per source type; failures and unsupported types are reported through the inherited
 * helpers and leave the result null. A value with too many digits is reported and dropped, one
 * with too few fractional digits is zero-padded, and one with too many is rounded by the session's
 * decimalroundingmethod property, which may report a truncation or throw. The result is traced at
 * finest level before return.
 */
package dratalix.phoenix6_00_1096.convert;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.TypedValue;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.ErrorFactory;

public class DecimalConverter extends AbstractValueConverter {

    private static final DecimalConverter INSTANCE = new DecimalConverter();

    public static DecimalConverter getInstance() {
        return INSTANCE;
    }

    private DecimalConverter() {
    }

    public BigDecimal convertToDecimal(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength,
            int precision) {

        final DataType2 type = dataElement.getType();
        final TypedValue value = (TypedValue)dataElement;
        BigDecimal bigDecimal = null;
        // Only the floating-point branch can turn this off, which ties the digit-count check for
        // those types to the session setting.
        boolean checkMaxPrecision = true;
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
            reportInvalidConversion(zColumn, type, DataType2.Decimal, value.getData());
            break;
        }
        case BigInt: {
            long val = ((Long)value.getData()).longValue();
            bigDecimal = BigDecimal.valueOf(val);
            break;
        }
        case Bit:
        case Boolean: {
            boolean val = ((Boolean)value.getData()).booleanValue();
            // Booleans map to 1 and 0 with no error path.
            bigDecimal = val ? BigDecimal.ONE : BigDecimal.ZERO;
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
                // A single trailing m or M is dropped before parsing, so "12.5m" parses as 12.5; a
                // lone "m" becomes empty and fails with NumberFormatException.
                if (sLength > 0 && (val.charAt(sLength - 1) == 'm' || val.charAt(sLength - 1) == 'M')) {
                    val = val.substring(0, sLength - 1);
                }
                try {
                    bigDecimal = new BigDecimal(val);
                } catch (NumberFormatException e) {
                    reportConversionError(zColumn, type, DataType2.Decimal, value.getData(), e.getMessage());
                }
            }
            break;
        }
        case Decimal:
        case Numeric: {
            // Decimal input is kept as the same object; its scale can only change in the scale
            // step below.
            bigDecimal = (BigDecimal)value.getData();
            break;
        }
        case Double:
        case Float:
        case Real: {
            double val = ((Double)value.getData()).doubleValue();
            try {
                // With maxLength 34 the double is rounded to the 34 digits of DECIMAL128;
                // otherwise its exact binary expansion is kept, so 0.1 turns into a 55-digit value
                // that the digit-count check below rejects for a small maxLength unless the
                // session disables that check.
                if (maxLength == 34) {
                    bigDecimal = new BigDecimal(val, MathContext.DECIMAL128);
                } else {
                    bigDecimal = new BigDecimal(val);
                }
            } catch (NumberFormatException e) {
                reportConversionError(zColumn, type, DataType2.Decimal, value.getData(), e.getMessage());
            }
            checkMaxPrecision = isPrecisionCheckEnabled(restSession);
            break;
        }
        case Integer:
        case SmallInt:
        case TinyInt: {
            int val = ((Integer)value.getData()).intValue();
            bigDecimal = BigDecimal.valueOf(val);
            break;
        }
        default: {
            bigDecimal = null;
            break;
        }
        }
        // Counts all significant digits, not just integer ones: with maxLength 5, 123456
        // (precision 6) is reported and becomes null, while 12.345 passes. A maxLength of 0 or
        // less disables the check.
        if ((bigDecimal != null) && (maxLength > 0) && (bigDecimal.precision()) > maxLength && checkMaxPrecision) {
            reportTruncation(zColumn, type, DataType2.Decimal, value.getData(), true);
            bigDecimal = null;
        }
        if (bigDecimal != null && precision >= 0) {
            int bigDecimalScale = bigDecimal.scale();
            // Padding loses no information, so nothing is reported: 1.5 with precision 3 becomes
            // 1.500.
            if (bigDecimalScale < precision) {
                bigDecimal = bigDecimal.setScale(precision);
            } else if (bigDecimalScale > precision) {
                BigDecimal newBigDecimal;
                int decimalRoundMode = restSession.getProperties().getInteger("decimalroundingmethod");
                // Modes 1 and 2 round and report a truncation only if the value changed; mode 3
                // throws error 9959 instead. Any other mode leaves the extra fractional digits in
                // place. With precision 2, 2.345 becomes 2.34 under HALF_EVEN and -2.345 becomes
                // -2.35 under FLOOR.
                switch (decimalRoundMode) {
                case 1:
                    newBigDecimal = bigDecimal.setScale(precision, RoundingMode.HALF_EVEN);
                    if (newBigDecimal.compareTo(bigDecimal) != 0) {
                        reportTruncation(zColumn, type, DataType2.Decimal, value.getData(), false);
                    }
                    bigDecimal = newBigDecimal;
                    break;
                case 2:
                    newBigDecimal = bigDecimal.setScale(precision, RoundingMode.FLOOR);
                    if (newBigDecimal.compareTo(bigDecimal) != 0) {
                        reportTruncation(zColumn, type, DataType2.Decimal, value.getData(), false);
                    }
                    bigDecimal = newBigDecimal;
                    break;
                case 3:
                    newBigDecimal = bigDecimal.setScale(precision, RoundingMode.HALF_EVEN);
                    if (newBigDecimal.compareTo(bigDecimal) != 0) {
                        throw ErrorFactory.createException(9959, new Object[]{maxLength, precision});
                    }
                    bigDecimal = newBigDecimal;
                    break;
                }
            }
        }

        final TraceLogger2 traceLogger = restSession.logger;
        if (traceLogger.isFinestLoggable()) {
            // toPlainString avoids exponent notation, so a value such as 1E+3 is traced as 1000.
            final String string = (bigDecimal == null) ? null : bigDecimal.toPlainString();
            traceConversion(traceLogger, type, value, dataElement, string, "PxDecimal");
        }

        return bigDecimal;
    }

    @Override
    public Object convert(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {
        return convertToDecimal(restSession, zColumn, dataElement, maxLength, precision);
    }
}
