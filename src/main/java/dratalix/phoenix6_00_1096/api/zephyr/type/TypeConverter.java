/*
 * Base for per-type value converters that the generic ColumnFactory entry points dispatch into.
 * formatObject and toTextObject cast their arguments and call the typed formatValue and toText, so
 * a subclass that overrides those typed methods changes both entry points. The defaults use
 * toString, and the asX accessors simply cast, so a value of the wrong class throws
 * ClassCastException. Subclasses carry no shared state from here.
 */
package dratalix.phoenix6_00_1096.api.zephyr.type;

import java.math.BigDecimal;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.type.ColumnFactory;

/**
 * Base class for converting values from and to specific types.
 */
public abstract class TypeConverter<T> implements ColumnFactory {
    static String footprint = "$Revision$";

    /**
     * Appends the text to the StringBuilder.  Handles the <NULL> case.
     */
    public void appendText(StringBuilder b, String text, Column column) {
        // A null text is written as the marker <NULL> instead of "null", so nulls are distinct in
        // the built output.
        if (text == null) {
            b.append("<NULL>");
        } else {
            b.append(text);
        }
    }

    /**
     * Conversion from type to STRING
     */
    public Object toText(T value, Column column, RestSession session) throws ConversionException {
        // The default conversion has no null check, so a null value throws NullPointerException.
        return value.toString();
    }

    public boolean asBoolean(Object value, Column column, RestSession session) throws ConversionException {
        return (Boolean) value;
    }

    public int asInt(Object value, Column column, RestSession session) throws ConversionException {
        return (Integer) value;
    }

    public long asLong(Object value, Column column, RestSession session) throws ConversionException {
        return (Long) value;
    }

    public double asDouble(Object value, Column column, RestSession session) throws ConversionException {
        return (Double) value;
    }

    public BigDecimal asDecimal(Object value, Column column, RestSession session) throws ConversionException {
        return (BigDecimal) value;
    }

    public Object formatValue(T value, Column column, RestSession session) throws ConversionException {
        return value.toString();
    }

    public Object getLongValue2(String oper, long value, Column column, RestSession session) throws ConversionException {
        // This base version always throws; only a subclass override can support this operation.
        throw new RuntimeException("getLongValue() not supported");
    }

    @Override
    public Object formatObject(Object value, Object column, Object session) throws ConversionException {
        return formatValue((T) value, (Column) column, (RestSession) session);
    }

    @Override
    public Object toTextObject(Object value, Object column, Object session) throws ConversionException {
        return toText((T) value, (Column) column, (RestSession) session);
    }

}
