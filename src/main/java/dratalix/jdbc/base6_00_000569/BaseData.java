/*
 * Holds one column value for a result set and converts it on demand. Each getter works from the
 * stored Java object. Most numeric reads go through getBigDecimal, and dates and times that are
 * not already date objects are parsed from the string form. Values that cannot be converted raise
 * a SQLException with SQLState 22018 from conversionError.
 */
package dratalix.jdbc.base6_00_000569;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Holds one value of a result column and converts it to the Java types the getters of a result
 * set ask for. setValue stores the value in the form convert gives (String, Boolean, Long,
 * Double, BigDecimal, byte[], java.sql.Date, Time, Timestamp or another object); the getters
 * convert from that form.
 */
public abstract class BaseData {

    /** The value cannot be converted to the requested type. */
    static final int CONVERSION = 6006;

    protected final BaseConnection context;

    private final int sqlType;

    protected Object value;

    protected BaseData(BaseConnection context, int sqlType) {
        this.context = context;
        this.sqlType = sqlType;
    }

    public int getSqlType() {
        return sqlType;
    }

    public void setValue(Object engineValue) throws SQLException {
        // convert never receives null, so subclasses need not handle it.
        value = engineValue == null ? null : convert(engineValue);
    }

    /**
     * The stored form of a value that came from the engine; the base keeps it as it is.
     */
    protected Object convert(Object engineValue) throws SQLException {
        return engineValue;
    }

    public boolean isNull() {
        return value == null;
    }

    public Object getObject() {
        return value;
    }

    public String getString() {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation, so 1E+3 is returned as 1000.
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof byte[]) {
            // Binary values come back as upper-case hex, two digits per byte, so bytes 10 and 255
            // give 0AFF.
            StringBuilder sb = new StringBuilder();
            for (byte b : (byte[]) value) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        }
        return value.toString();
    }

    public boolean getBoolean() throws SQLException {
        if (value == null) {
            // SQL NULL reads as false, as JDBC getters return for null.
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any non-zero number is true, including 0.5.
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            // Strings are trimmed, and only true or false in any case, or 1 or 0, are accepted.
            // Anything else, such as yes, throws.
            if (s.equalsIgnoreCase("true") || s.equals("1")) {
                return true;
            }
            if (s.equalsIgnoreCase("false") || s.equals("0")) {
                return false;
            }
        }
        throw conversionError("boolean");
    }

    public long getLong() throws SQLException {
        // Fractions are dropped toward zero, so "12.9" gives 12. Values beyond the long range keep
        // only their low 64 bits, as BigDecimal.longValue does.
        return value == null ? 0 : getBigDecimal().longValue();
    }

    public int getInt() throws SQLException {
        // The narrowing keeps the low 32 bits, so 4294967297 gives 1.
        return (int) getLong();
    }

    public double getDouble() throws SQLException {
        if (value instanceof Number) {
            // Any Number, BigDecimal included, is read directly, skipping the BigDecimal detour.
            return ((Number) value).doubleValue();
        }
        return value == null ? 0 : getBigDecimal().doubleValue();
    }

    public BigDecimal getBigDecimal() throws SQLException {
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Long || value instanceof Integer || value instanceof Short
                || value instanceof Byte) {
            // Integer kinds convert exactly through long.
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof Number) {
            // Other numbers go through double and BigDecimal.valueOf, which uses the double's
            // shortest decimal string. A Float 0.1f therefore becomes 0.10000000149011612.
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof String) {
            try {
                // A string that does not parse falls through to the shared conversion error.
                return new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                // reported below
            }
        }
        throw conversionError("number");
    }

    public byte[] getBytes() throws SQLException {
        if (value == null || value instanceof byte[]) {
            return (byte[]) value;
        }
        if (value instanceof String) {
            // Strings are encoded as UTF-8; other types, numbers included, are refused.
            return ((String) value).getBytes(StandardCharsets.UTF_8);
        }
        throw conversionError("bytes");
    }

    public Date getDate() throws SQLException {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof java.util.Date) {
            // Other java.util.Date values, Timestamp included, keep only their local calendar
            // date.
            return Date.valueOf(new Timestamp(((java.util.Date) value).getTime())
                    .toLocalDateTime().toLocalDate());
        }
        try {
            // Otherwise the first ten characters of the string form are parsed as yyyy-mm-dd, so a
            // timestamp string keeps its date part. Shorter or other shapes fail here and become a
            // conversion error.
            return Date.valueOf(getString().trim().substring(0, 10));
        } catch (RuntimeException e) {
            throw conversionError("date");
        }
    }

    public Time getTime() throws SQLException {
        if (value == null || value instanceof Time) {
            return (Time) value;
        }
        if (value instanceof Timestamp) {
            return Time.valueOf(((Timestamp) value).toLocalDateTime().toLocalTime());
        }
        try {
            String s = getString().trim();
            // If index 10 holds a space or T after a date, parsing starts at 11. The next eight
            // characters are read as hh:mm:ss, so fractional seconds are dropped.
            return Time.valueOf(s.substring(s.length() > 10
                    && (s.charAt(10) == ' ' || s.charAt(10) == 'T') ? 11 : 0)
                    .substring(0, 8));
        } catch (RuntimeException e) {
            throw conversionError("time");
        }
    }

    public Timestamp getTimestamp() throws SQLException {
        if (value == null || value instanceof Timestamp) {
            return (Timestamp) value;
        }
        if (value instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) value).getTime());
        }
        try {
            // T separators become spaces, and a bare ten-character date gets midnight appended. So
            // yyyy-mm-ddThh:mm:ss and yyyy-mm-dd both parse.
            String s = getString().trim().replace('T', ' ');
            return Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s);
        } catch (RuntimeException e) {
            throw conversionError("timestamp");
        }
    }

    protected SQLException conversionError(String target) {
        // The message arguments are the value's string form and the requested target type.
        return context.exceptions.createException(CONVERSION,
                new String[]{String.valueOf(value), target}, "22018");
    }
}
