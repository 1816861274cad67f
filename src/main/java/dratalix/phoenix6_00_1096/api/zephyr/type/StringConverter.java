/*
 * Parses, truncates, quotes and abbreviates string column values. The parse path, applyFormatSpec,
 * reads the column's formatting text and uses its first character to choose a padding, substring,
 * null-marker or regex step. It then cuts the result to the column precision and wraps it with
 * ValueFactory.stringValue. The generic Object-typed overrides cast their arguments and route to
 * the typed methods: formatting goes to quoteValue, text output to truncate, display to
 * escapeString and parsing to applyFormatSpec. The shared INSTANCE holds no state.
 */
package dratalix.phoenix6_00_1096.api.zephyr.type;

import java.util.regex.Matcher;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.api.type.ValueFormatter;

/**
 * Converter for string types
 */
public class StringConverter extends TypeConverter {
    /**
     * Stateless singleton shared by all callers.
     */
    public static final StringConverter INSTANCE = new StringConverter();

    /**
     * A null input returns null before the formatting is read, so a null never reaches the
     * precision cut or the string factory.
     */
    public String applyFormatSpec(Object c,Column column, RestSession session) throws ConversionException {
        if(c == null)
            return null;
        String theString = (String) c;
        String format = column.getFormatting();
        // These are reference comparisons against the TypeInfo constants, so only those exact
        // instances count as sentinels. A null format or one of length 0 or 1 is also replaced,
        // because every branch below reads at least charAt(0) and most need more characters.
        if (format == null
                || format.length() <= 1
                || format == TypeInfo.SQL_TIME_LITERAL
                || format == TypeInfo.SQL_LITERAL
                || format == TypeInfo.NULL_AS_EMPTY)
        {
            // A single space matches no case, so the switch falls to default and only the
            // precision cut applies.
            format = " ";
        }


        switch (format.charAt(0)) {
            case '*': {
                // The second character is the pad character and the rest is a number, which is
                // passed to StringUtils.pad minus one; for example "*x10" passes 'x' and 9.
                theString = StringUtils.pad((CharSequence) theString, Integer.parseInt(format.substring(2)) - 1, format.charAt(1));
                break;
            }
            case '+':
            case '-': {
                // The sign chooses the reference point: '+' counts the start from the left and '-'
                // counts it back from the end. An optional ",n" limits the length.
                int commaIdx = format.indexOf(',');
                int start;
                int end;
                if (commaIdx == -1) {
                    start = Integer.parseInt(format.substring(1));
                    if(format.charAt(0) == '-')
                        start = theString.length() - start;
                    end = theString.length();
                } else {
                    start = Integer.parseInt(format.substring(1, commaIdx));
                    if(format.charAt(0) == '-')
                        start = theString.length() - start;
                    // For example "+1,3" on "abcdef" gives start 1 and end min(6, 1+3)=4, so the
                    // result is "bcd". The min keeps the end inside the string.
                    end = Math.min(theString.length(), start + Integer.parseInt(format.substring(commaIdx + 1)));
                }

                // When an offset runs past the end, start exceeds end and the result is an empty
                // string rather than a substring exception.
                if(start > end)
                    theString = "";
                else
                    theString = theString.substring(start, end);
                break;
            }
            case '^': {
                String match = format.substring(1);
                // The text after the caret acts as a null marker; for example "^N/A" turns an
                // input of exactly "N/A" into null.
                if (match.equals(theString)) {
                    theString = null;
                }
                break;
            }
            case '~': {
                // The whole input must match the column's compiled pattern, and the pattern's
                // first capture group becomes the value; a non-match yields null.
                Matcher matcher = column.getPattern().matcher(theString);
                if (!matcher.matches()) {
                    theString = null;
                } else {
                    theString = matcher.group(1);
                }
                break;
            }
            default: {
            }
        }

        // The precision cut runs last for every case, including a value that has just been padded
        // or extracted; a null result skips it.
        if (theString != null && theString.length() > column.getPrecision())
            theString = theString.substring(0, column.getPrecision());

        return ValueFactory.stringValue(theString);
    }

    /**
     * Unlike applyFormatSpec this has no null check, and it returns a plain String without the
     * factory wrapping.
     */
    public Object truncate(String c, Column column, RestSession session) throws ConversionException {
        String theString = (String) c;
        if (theString.length() > column.getPrecision())
            theString = theString.substring(0, column.getPrecision());
        return theString;
    }
    //Replace single quote by two single quote chars
    public Object quoteValue(String theString, Column column, RestSession session) throws ConversionException {
        // In SQL literal modes a null becomes the bare keyword null and anything else is
        // single-quoted; for example O'Brien becomes 'O''Brien'.
        if(column.getType().getFormatting() == TypeInfo.SQL_TIME_LITERAL || column.getType().getFormatting() == TypeInfo.SQL_LITERAL) {
            if(theString == null) {
                return "null";
            } else {
                //Escape all single quotes '
                if (theString.indexOf('\'') == -1) {
                    return '\'' + theString + '\'';
                } else {
                    return '\'' + theString.replace("'", "''") + '\'';
                }
            }
        } else if (column.getType().getFormatting() == TypeInfo.NULL_AS_EMPTY) {
            // In empty-for-null mode only a null changes, and it becomes ""; in every other mode
            // the value passes through unchanged.
            if(theString == null)
                return "";
        }
        return theString;
    }

    public String escapeString(String theString, Column column, RestSession session) throws ConversionException {
        // Display text goes through ValueFormatter.abbreviate with a limit of 128; the column and
        // session are not used.
        return ValueFormatter.abbreviate(theString, 128);
    }

    @Override
    public Object formatValue(Object c, Column column, RestSession session) throws ConversionException {
        return quoteValue((String) c, column, session);
    }

    @Override
    public Object toText(Object c, Column column, RestSession session) throws ConversionException {
        return truncate((String) c, column, session);
    }

    @Override
    public String toDisplayString(Object value, Object column, Object session) throws ConversionException {
        return escapeString((String) value, (Column) column, (RestSession) session);
    }

    @Override
    public Object formatObject(Object value, Object column, Object session) throws ConversionException {
        return quoteValue((String) value, (Column) column, (RestSession) session);
    }

    @Override
    public Object toTextObject(Object value, Object column, Object session) throws ConversionException {
        return truncate((String) value, (Column) column, (RestSession) session);
    }

    @Override
    public Object parseObject(Object value, Object column, Object session) throws ConversionException {
        return applyFormatSpec(value, (Column) column, (RestSession) session);
    }
}
