/*
 * Converts a typed column value into a DateValue, choosing a rule by the value's source type in
 * one switch and then tracing the outcome. Whole and fractional numbers become instants cut back
 * to the start of their day and built with the session's time zone. Date and timestamp values are
 * passed through, and strings go through DateParser with the column's format options. Types listed
 * as unconvertible are reported through the inherited reporting helpers, and any path that
 * produces no value leaves the result null. One shared instance serves all callers and keeps no
 * per-call state.
 */
package dratalix.phoenix6_00_1096.convert;

import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.TypedValue;
import dratalix.phoenix6_00_1096.api.type.DateValue;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.FormatOptions;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.zephyr.type.DateParser;

public class DateConverter extends AbstractValueConverter {

    /**
     * Sole instance handed out by getInstance; the constructor is private and the class has no
     * fields, so one object serves every call.
     */
    private static final DateConverter INSTANCE = new DateConverter();

    private DateConverter() {

    }

    public static DateConverter getInstance() {
        return INSTANCE;
    }

    public DateValue convertToDate(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {
        DataType2 type = dataElement.getType();
        TypedValue value = (TypedValue)dataElement;
        DateValue zoddDate = null;
        switch (type) {
            case BigInt: {
                long milliSeconds = ((Long)value.getData()).longValue();
                // A BigInt is read as milliseconds and cut back to a whole day with floorMod,
                // which keeps negative values on the earlier day: 90000000 loses 3600000 and gives
                // 86400000, while -1 gives -86400000.
                zoddDate = ValueFactory.createDate(milliSeconds - Math.floorMod(milliSeconds, 86400000L), 0, getTimeZone(restSession));
                break;
            }
            case Row:
            case UDT:
            case Tuple:
            case Set:
            case List:
            case Map:
            case Bit:
            case Binary:
            case Blob:
            case Boolean:
            case LongVarBinary:
            case VarBinary:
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
            case SmallInt:
            case TinyInt: {
                // If the reporting call returns, the method goes on with a null result and still
                // traces it.
                reportInvalidConversion(zColumn, type, DataType2.Date, value.getData());
                break;
            }
            case Date:
            case Timestamp:
            case TimestampWithTimeZone: {
                // All three types are returned as the same DateValue object; this branch does not
                // strip any time of day.
                zoddDate = (DateValue)value.getData();
                break;
            }
            case Decimal: 
            case Numeric:
            case Double:
            case Float:
            case Real: {
                try {
                    // Fractional types are parsed from their string form as seconds, so 1.5 gives
                    // 1500 ms, which the day cut then reduces to 0.
                    double seconds = Double.parseDouble(value.getData().toString());
                    long milliSeconds = (long) (seconds * 1000);
                    zoddDate = ValueFactory.createDate(milliSeconds - Math.floorMod(milliSeconds, 86400000L), 0, getTimeZone(restSession));
                } catch (Exception ex) {
                    // Any failure, including text that is not a number, is reported with the
                    // exception's simple class name and leaves the result null.
                    zoddDate = null;
                    String ftName = ex.getClass().getSimpleName();
                    reportConversionError(zColumn, type, DataType2.Date, value.getData(), ftName);
                }
                break;
            }
            case Integer: {
                // Integers are read as seconds, unlike BigInt; multiplying by the long 1000L keeps
                // a value such as 2147483647 from overflowing int arithmetic.
                long milliSeconds = ((Integer)value.getData()).intValue() * 1000L;
                zoddDate = ValueFactory.createDate(milliSeconds - Math.floorMod(milliSeconds, 86400000L), 0, getTimeZone(restSession));
                break;
            }
            case Char:
            case Clob:
            case LongVarChar:
            case NVarChar:
            case VarChar:
            case VarCharIgnoreCase: {
                String dateStr = getStringValue(zColumn, value);
                // Empty text gives a null result without reporting an error.
                if (!StringUtils.isEmpty(dateStr)) {
                    try {
                        zoddDate = DateParser.parse(dateStr, (FormatOptions)zColumn.getFormatOptions());
                    } catch (Exception ex) {
                        zoddDate = null;
                        reportConversionError(zColumn, type, DataType2.Date, dateStr, ex.getClass().getSimpleName());
                    }
                } else {
                    zoddDate = null;
                }
                break;
            }
            default: {
                break;
            }
        }

        final  TraceLogger2 traceLogger = restSession.logger;
        // The date is only turned into a string when finest tracing is on.
        if (traceLogger.isFinestLoggable()) {
            final String string = (zoddDate == null) ? null : zoddDate.toString();
            traceConversion(traceLogger, type, value, dataElement, string, "PxDate");
        }

        return zoddDate;
    }

    @Override
    public Object convert(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {
        return convertToDate(restSession, zColumn, dataElement, maxLength, precision);
    }
}
