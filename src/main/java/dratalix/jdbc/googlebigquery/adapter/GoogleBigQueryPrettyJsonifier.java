/*
 * Renders a BigQuery column value as JSON text by walking the column's field metadata alongside
 * the value tree. convert starts at the column's owner field and hands off to dispatch. dispatch
 * writes null for missing values, recurses through list for LIST fields and through udt for other
 * complex fields, and sends scalar fields to simple. simple converts each scalar with the
 * converter of the matching DataType2, writing numbers and booleans bare and text-like values
 * quoted, and serializeVarChar does the string escaping. All output goes into one StringBuilder
 * passed down the recursion.
 */
package dratalix.jdbc.googlebigquery.adapter;

import java.math.BigDecimal;
import java.sql.Types;

import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.DataList;
import dratalix.phoenix6_00_1096.api.data.UdtValue;
import dratalix.phoenix6_00_1096.api.metadata.AbstractField;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.ComplexField;
import dratalix.phoenix6_00_1096.api.metadata.ComplexKind;
import dratalix.phoenix6_00_1096.api.metadata.MetaField;
import dratalix.phoenix6_00_1096.api.type.CharClassifier;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.type.DateValue;
import dratalix.phoenix6_00_1096.api.type.HexConstants;
import dratalix.phoenix6_00_1096.api.type.TimeValue;
import dratalix.phoenix6_00_1096.convert.ValueConverter;

/**
 * Special JSON jsonifier for BigQuery.
 */
public class GoogleBigQueryPrettyJsonifier implements ValueConverter {
    /**
     * Shared instance with no fields; every call builds its own StringBuilder, so one object
     * serves all columns.
     */
    static final GoogleBigQueryPrettyJsonifier instance = new GoogleBigQueryPrettyJsonifier();

    public String convert(
            RestSession session,
            ColumnMetadata column,
            DataElement value,
            long p,
            int s) {
        // A top-level null, or an element typed Null, becomes the JSON literal null without
        // touching any metadata.
        if (value == null || value.getType() == DataType2.Null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        dispatch(session, sb, column.getOwner(), value, column);
        return sb.toString();
    }

    @Override
    public Object convertToObject(RestSession session, ColumnMetadata metadata, DataElement element, long p, int s) {
        // Returns the same JSON String as convert, and convert does not use p or s.
        return convert(session, metadata, element, p, s);
    }

    /**
     * Writes a JSON array. Every item takes the list's member field at index 0 as its metadata.
     * Each item is a UdtValue wrapper whose first value holds the real element, so wrapped true,
     * null and false give [true,null,false], and an empty list gives [].
     */
    private void list(RestSession session, StringBuilder sb, ComplexField field, DataElement value, ColumnMetadata column) {
        sb.append('[');
        DataList items = (DataList) value;
        MetaField member = field.getMemberAt(0);
        for (int i = 0; i < items.getCount(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            UdtValue udt = (UdtValue) items.getItem(i);
            dispatch(session, sb, member, udt.getValue(0), column);
        }
        sb.append(']');
    }

    /**
     * Writes a JSON object. The value is a UdtValue whose first value is a DataList of the
     * record's fields, and field i is paired with metadata member i, so both must be in the same
     * order. Each field item is itself a UdtValue wrapper read at index 0. The key is the member's
     * name between double quotes, and an empty record gives {}.
     */
    private void udt(RestSession session, StringBuilder sb, ComplexField field, DataElement value, ColumnMetadata column) {
        sb.append('{');
        DataList rec = (DataList) ((UdtValue) value).getValue(0);
        for (int i = 0; i < rec.getCount(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            MetaField fld = field.getMemberAt(i);
            sb.append('"').append(fld.getName()).append("\":");
            dispatch(session, sb, fld, ((UdtValue) rec.getItem(i)).getValue(0), column);
        }
        sb.append('}');
    }

    @SuppressWarnings("checkstyle:multiplevariabledeclarations")
    private void dispatch(
            RestSession session,
            StringBuilder sb,
            MetaField field,
            DataElement value,
            ColumnMetadata column) {
        // The check runs at every level of the recursion, so null fields and null list items
        // inside a record become null instead of reaching a cast.
        if (value == null || value.getType() == DataType2.Null) {
            sb.append("null");
        } else if (field.isComplex()) {
            ComplexField complexField = (ComplexField) field;
            // Any complex kind other than LIST is written as an object.
            if (complexField.getKind() == ComplexKind.LIST) {
                list(session, sb, complexField, value, column);
            } else {
                udt(session, sb, complexField, value, column);
            }
        } else {
            simple(session, sb, (AbstractField) field, value, column);
        }
    }

    @SuppressWarnings("checkstyle:cyclomaticcomplexity")
    private void simple(
            RestSession session,
            StringBuilder sb,
            AbstractField f,
            DataElement entry,
            ColumnMetadata column) {
        // Each case runs the entry through the converter of the target type before formatting, so
        // values held in another representation are coerced first. The cases 25 and 61 are matched
        // as raw integers alongside the java.sql.Types constants.
        switch (f.getSqlType()) {
            case 25: {
                // Written as a bare JSON number with no quotes.
                sb.append(((Long) DataType2.BigInt.getConverter().convertToObject(session, column, entry, 0, 0)).longValue());
                break;
            }
            case Types.VARCHAR: {
                // This is the only case that passes the field's own precision and scale to the
                // converter.
                serializeVarChar(sb, (String) DataType2.VarChar.getConverter().convertToObject(
                        session,
                        column,
                        entry,
                        f.getPrecision(),
                        f.getScale()));
                break;
            }
            case Types.TIMESTAMP: {
                // Converted with precision -1 and scale 6, then written as a quoted string in
                // DateValue's formatValue text; the time case below uses the same arguments.
                DateValue ts = (DateValue) DataType2.Timestamp.getConverter().convertToObject(session, column, entry, -1, 6);
                sb.append('"').append(ts.formatValue()).append('"');
                break;
            }
            case Types.TIME: {
                TimeValue tv = (TimeValue) DataType2.Time.getConverter().convertToObject(session, column, entry, -1, 6);
                sb.append('"').append(tv.toString()).append('"');
                break;
            }
            // BigDecimal.valueOf uses the double's shortest decimal text, and toPlainString avoids
            // exponent form; e.g. 100.0 prints 100 and 1.0E10 prints 10000000000. NaN and
            // infinities are written as quoted Double.toString text.
            case Types.DOUBLE: {
                double d = ((Double) DataType2.Double.getConverter()
                        .convertToObject(session, column, entry, 0, 0)).doubleValue();
                if (Double.isNaN(d) || Double.isInfinite(d))
                    sb.append('"').append(d).append('"');
                else
                    sb.append(BigDecimal.valueOf(d).stripTrailingZeros().toPlainString());
                break;
            }
            case Types.DECIMAL: {
                // stripTrailingZeros followed by toPlainString drops trailing zeros without using
                // exponent form, so 1.500 prints 1.5 and 100.00 prints 100.
                BigDecimal bd = (BigDecimal) DataType2.Decimal.getConverter().convertToObject(session, column, entry, -1, -1);
                sb.append(bd.stripTrailingZeros().toPlainString());
                break;
            }
            case Types.BOOLEAN: {
                sb.append(((Boolean) DataType2.Boolean.getConverter().convertToObject(session, column, entry, 0, 0)).booleanValue());
                break;
            }
            case 61:
            case Types.DATE: {
                // Written from the element's own text through appendTo, with no converter and no
                // quotes added here.
                entry.appendTo(sb, false);
                break;
            }
            default: {
                // Any other SQL type stops the whole conversion with error 10603, which carries
                // the SQL type and the native type name.
                throw ErrorFactory.create(10603, new Object[] {f.getSqlType(), f.getNativeTypeName()});
            }
        }
    }

    @SuppressWarnings("checkstyle:magicnumber")
    private static void serializeVarChar(StringBuilder sb, String se) {
        sb.append('"');
        final int len = se.length();
        for (int i = 0; i < len; i++) {
            char chr = se.charAt(i);
            switch (chr) {
                case '"':
                case '\\': {
                    sb.append('\\').append(chr);
                    break;
                }
                case '\b': {
                    sb.append("\\b");
                    break;
                }
                case '\f': {
                    sb.append("\\f");
                    break;
                }
                case '\n': {
                    sb.append("\\n");
                    break;
                }
                case '\r': {
                    sb.append("\\r");
                    break;
                }
                case '\t': {
                    sb.append("\\t");
                    break;
                }
                default: {
                    /* Printable characters pass through; all others are escaped as four hex digits. */
                    if (chr >= 0x20 && chr < 0x7f || CharClassifier.isPrintable(chr)) {
                        sb.append(chr);
                    } else {
                        // The four digits run from the top nibble down, so 0x0001 looks up
                        // HEX_DIGITS at indices 0, 0, 0 and 1.
                        sb.append("\\u")
                                .append(HexConstants.HEX_DIGITS[(chr >> 12) & 0x0F])
                                .append(HexConstants.HEX_DIGITS[(chr >> 8) & 0x0F])
                                .append(HexConstants.HEX_DIGITS[(chr >> 4) & 0x0F])
                                .append(HexConstants.HEX_DIGITS[chr & 0x0F]);
                    }
                    break;
                }
            }
        }
        sb.append('"');
    }
}
