/*
 * Produces the string form of a GUID from binary, GUID or character column values, and reports
 * every other listed source type as an invalid conversion. Binary data is formatted by
 * UuidFormatter after its length is checked against 16 bytes, GUID values are passed through with
 * a length check, and text is normalised through java.util.UUID after removing an optional
 * guid'...' wrapper. The result, possibly null, is traced at finest level.
 */
package dratalix.phoenix6_00_1096.convert;

import java.util.UUID;

import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.TypedValue;
import dratalix.phoenix6_00_1096.api.type.UuidFormatter;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.type.BinaryData;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;

public class GuidConverter extends AbstractValueConverter {

    private static final GuidConverter INSTANCE = new GuidConverter();

    public static GuidConverter getInstance() {
        return INSTANCE;
    }

    private GuidConverter() {

    }

    public String convertToGuid(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {

        String guid = null;
        DataType2 type = dataElement.getType();
        TypedValue value = (TypedValue)dataElement;
        switch (type) {
        case Binary:
        case Blob:
        case LongVarBinary:
        case VarBinary: {
            BinaryData binaryData = (BinaryData)value.getData();
            if (binaryData.length() == 16) {
                // GUID length in bytes
                guid = UuidFormatter.toGuidString(binaryData.getBytes());
            } else if (binaryData.length() < 16) {
                // Fewer than 16 bytes cannot form a GUID, so the result stays null after the
                // report.
                reportOutOfRange(zColumn, type, DataType2.GUID, value.getData());
            } else {
                // More than 16 bytes still yields a string built from the whole array, and the
                // truncation is reported alongside it.
                guid = UuidFormatter.toGuidString(binaryData.getBytes());
                reportTruncation(zColumn, type, DataType2.GUID, value.getData(), false);
            }
            break;
        }
        case GUID: {
            guid = (String)value.getData();
            // A GUID whose length is not the 36 characters of the hyphenated form is reported but
            // still returned, unlike short binary data.
            if (guid.length() != 36) {
                reportOutOfRange(zColumn, type, DataType2.GUID, value.getData());
            }
            break;
        }
        case Char:
        case Clob:
        case LongVarChar:
        case NVarChar:
        case VarChar:
        case VarCharIgnoreCase: {
            String str = getStringValue(zColumn, value);
            if (str != null) {
                // Text like guid'...' is unwrapped to the part between the quotes; the length test
                // keeps the substring bounds valid, and "guid''" becomes empty and then fails to
                // parse.
                if (str.length() > 5 && str.startsWith("guid'") && str.charAt(str.length() - 1) == '\'') {
                    str = str.substring(5, str.length() - 1);
                }
                try {
                    // Round-tripping through UUID gives the lowercase, hyphenated form whatever
                    // the input's letter case.
                    guid = UUID.fromString(str).toString();
                } catch (Exception e) {
                    guid = null;
                    // Unparsable text counts as an invalid conversion rather than a conversion
                    // error, and the result is null.
                    reportInvalidConversion(zColumn, type, DataType2.GUID, value.getData());
                }
            }
            break;
        }
        case Row:
        case UDT:
        case Tuple:
        case Set:
        case List:
        case Map:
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
        case Boolean:
        case Bit:
        case TinyInt:
        case SmallInt:
        case Integer:
        case BigInt:
        case Decimal:
        case Numeric:
        case Double:
        case Float:
        case Real:
        case Date:
        case Time:
        case TimeWithTimeZone:
        case Timestamp:
        case TimestampWithTimeZone: {
            reportInvalidConversion(zColumn, type, DataType2.GUID, value.getData());
            break;
        }
        // Types not listed give null without any report.
        default:
        }

        final TraceLogger2 traceLogger = restSession.logger;
        if (traceLogger.isFinestLoggable()) {
            traceConversion(traceLogger, type, value, dataElement, guid, "PxGUID");
        }

        return guid;
    }

    @Override
    public Object convert(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {
        return convertToGuid(restSession, zColumn, dataElement, maxLength, precision);
    }
}
