/*
 * Parses, range-checks and formats unsigned 16-bit values held in Integer objects.
 * parseUnsignedShort removes an all-zero fraction, reads the text as a long and rejects anything
 * outside 0 to 65535. The formatting and text paths repeat that range check before producing a
 * string or int. asInt masks to the low 16 bits, and checkAndFormat returns its result. The
 * Object-typed overrides cast and route to these typed methods.
 */
package dratalix.phoenix6_00_1096.api.zephyr.type;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.api.type.ValueFormatter;

public class UnsignedShortConverter extends TypeConverter {
    public static final UnsignedShortConverter INSTANCE = new UnsignedShortConverter();
    private static final long MIN_VALUE = 0;
    private static final long MAX_VALUE = 65535;
    /**
     * Parsing with Long rather than Integer lets large inputs such as "99999999999" reach the
     * range check and get a range error instead of a parse failure.
     */
    public Integer parseUnsignedShort(Object c, Column column, RestSession session) throws ConversionException {
        String theString = (String) c;
        // drop a fraction made only of zeros, e.g. "12.00" -> "12"
        if (theString.indexOf('.') > -1) {
            // The loop walks back over trailing zeros. For "12.00" it stops at the dot and the
            // text becomes "12". For "12.50" it stops at '5', so the text is unchanged,
            // Long.valueOf fails and the parse-failure path below is taken.
            int e = theString.length() - 1;
            while (e >= 0 && theString.charAt(e) == '0')
                e--;
            if (theString.charAt(e) == '.')
                theString = theString.substring(0, e);
        }
        long theInt;
        try {
            theInt = Long.valueOf(theString);
        } catch (NumberFormatException e) {
            // A parse failure gives null for indexed columns or null-on-error types; otherwise it
            // becomes a conversion error.
            if (column.isIndexed() || column.getType().isNullOnError())
                return null;
            throw ErrorFactory.conversionError(session, column, e, null);
        }
        // The error carries the text and the bound that was crossed; for example "70000" reports
        // 65535 and "-1" reports 0.
        if (theInt < MIN_VALUE)
            throw session.getErrorFactory().outOfRange(theString, MIN_VALUE);
        else if (theInt > MAX_VALUE)
            throw session.getErrorFactory().outOfRange(theString, MAX_VALUE);
        return ValueFactory.integerValue(theInt);
    }

    public Object checkAndFormat(Integer c, Column column, RestSession session) throws ConversionException {
        if (c < MIN_VALUE)
            throw session.getErrorFactory().outOfRange(c, MIN_VALUE);
        else if (c > MAX_VALUE)
            throw session.getErrorFactory().outOfRange(c, MAX_VALUE);
        // After the range check the 0xffff mask in asInt leaves the value unchanged, so 65535 is
        // returned as 65535.
        return asInt(c, column, session);
    }

    public Object formatUnsignedShort(Integer c, Column column, RestSession session) throws ConversionException {
        // A null prints as the keyword null in SQL literal modes and as "" in empty-for-null mode;
        // any other mode returns null.
        if(c == null) {
            if (column.getType().getFormatting() == TypeInfo.SQL_TIME_LITERAL || column.getType().getFormatting() == TypeInfo.SQL_LITERAL) {
                return "null";
            } else if (column.getType().getFormatting() == TypeInfo.NULL_AS_EMPTY) {
                return "";
            }
            return null;
        }
        if (c < MIN_VALUE)
            throw session.getErrorFactory().outOfRange(c, MIN_VALUE);
        else if (c > MAX_VALUE)
            throw session.getErrorFactory().outOfRange(c, MAX_VALUE);
        return Integer.toString(c);
    }

    public String toShortString(Integer c, Column column, RestSession session) throws ConversionException {
        return ValueFormatter.integerToString(c);
    }

    @Override
    public int asInt(Object c, Column column, RestSession session) throws ConversionException {
        // Only the low 16 bits are kept, so -1 reads as 65535 and 65536 reads as 0.
        return ((Integer) c) & 0xffff;

    }

    @Override
    public Object formatValue(Object c, Column column, RestSession session) throws ConversionException {
        return formatUnsignedShort((Integer) c, column, session);
    }

    @Override
    public Object toText(Object c, Column column, RestSession session) throws ConversionException {
        return checkAndFormat((Integer) c, column, session);
    }

    @Override
    public String toDisplayString(Object value, Object column, Object session) throws ConversionException {
        return toShortString((Integer) value, (Column) column, (RestSession) session);
    }

    @Override
    public Object formatObject(Object value, Object column, Object session) throws ConversionException {
        return formatUnsignedShort((Integer) value, (Column) column, (RestSession) session);
    }

    @Override
    public Object toTextObject(Object value, Object column, Object session) throws ConversionException {
        return checkAndFormat((Integer) value, (Column) column, (RestSession) session);
    }

    @Override
    public Object parseObject(Object value, Object column, Object session) throws ConversionException {
        return parseUnsignedShort(value, (Column) column, (RestSession) session);
    }
}
