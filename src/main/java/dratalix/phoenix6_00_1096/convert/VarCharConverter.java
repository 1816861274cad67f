/*
 * Turns a data element into text through convertToString, which switches on the element's
 * DataType2 and then traces the result at finest level; convert only delegates to it. maxLength
 * and precision are ignored, so the text is never cut to a length here.
 */
package dratalix.phoenix6_00_1096.convert;

import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.TypedValue;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.type.BinaryData;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.type.HexConstants;

/**
 * Stateless singleton that converts a value to its text. Objects, arrays and other composite
 * values give their JSON text, binary values their hex digits.
 */
public class VarCharConverter extends AbstractValueConverter {

    private static final VarCharConverter INSTANCE = new VarCharConverter();

    public static VarCharConverter getInstance() {
        return INSTANCE;
    }

    private VarCharConverter() {

    }

    public String convertToString(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {
        final DataType2 type = dataElement.getType();
        final TypedValue<?> value = dataElement instanceof TypedValue ? (TypedValue<?>) dataElement : null;
        String z = null;
        switch (type) {
        case Char:
        case LongVarChar:
        case NVarChar:
        case Clob:
        case VarChar:
        case VarCharIgnoreCase: {
            // Character values go through getStringValue with the column, as the other converters
            // read text.
            z = getStringValue(zColumn, value);
            break;
        }
        case Binary:
        // Bit is grouped with the binary types, so its data is cast to BinaryData and written as
        // hex digits.
        case Bit:
        case Blob:
        case LongVarBinary:
        case VarBinary: {
            z = HexConstants.toHexString((BinaryData) value.getData());
            break;
        }
        case Null: {
            break;
        }
        default: {
            // A typed value gives String.valueOf of its data, e.g. the Long 42 gives "42". An
            // element with no typed value, such as an object or array, gives its JSON text.
            z = value == null ? dataElement.appendTo(new StringBuilder(), false).toString() : String.valueOf(value.getData());
            break;
        }
        }

        final TraceLogger2 traceLogger = restSession.logger;
        if (traceLogger.isFinestLoggable()) {
            traceConversion(traceLogger, type, value, dataElement, z, "PxVarChar");
        }
        return z;
    }

    @Override
    public Object convert(RestSession restSession, ColumnMetadata zColumn, DataElement dataElement, long maxLength, int precision) {
        return convertToString(restSession, zColumn, dataElement, maxLength, precision);
    }
}
