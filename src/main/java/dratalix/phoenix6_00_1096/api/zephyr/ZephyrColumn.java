/*
 * Describes one column of a REST-backed table and round-trips its extra properties. A column is
 * built in one of three ways: from a compact metadata text parsed by COLUMN_PATTERN, as a copy of
 * another column, or from a bare name whose type is looked up by that name. The parsed text sets
 * the source path, the bind parameter, the type, the length, precision and scale, single-letter
 * flags, a label or export name, and trailing key=value attributes. readExtra and writeExtra carry
 * the same properties through prefixed XML attributes. Whenever a type name is unknown, the
 * factory's resolve(null) type is used instead.
 */
package dratalix.phoenix6_00_1096.api.zephyr;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.Table;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.metadata.AbstractField;
import dratalix.phoenix6_00_1096.api.metadata.MetaField;
import dratalix.phoenix6_00_1096.api.metadata.MetadataBase;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.zephyr.type.TypeConverter;

public class ZephyrColumn extends Column {

    private static String footprint = "$Revision$";
    /**
     * Set only when the label in the text is wrapped in backticks, or when it is read from XML.
     */
    private String exportName;
    /**
     * Where the column's value is found; for parsed text it falls back to the column name when the
     * path part is blank.
     */
    private String path;
    /**
     * Optional name written before '=' at the start of the metadata text.
     */
    private String parameter;

    /**
     * Raw text the column was parsed from; it stays null for columns built by name alone.
     */
    private String metadataText;

    /**
     * Kept in insertion order; null for name-built columns, but an empty map for parsed text that
     * has no attribute section.
     */
    private Map<String, String> extendedAttributes;

    /**
     * Groups: 1 optional parameter before '=', 2 path (may be empty), 3 type name, 4 length digits
     * or MAX, 5 scale after '.', 6 flag letters, 7 label, 8 zero or more ",key=value" pairs. For
     * example, "p=items.id,Text(40),bm,`Id`" yields parameter "p", path "items.id", type "Text",
     * length "40", flags "bm", label "`Id`" and an empty group 8.
     */
    static final Pattern COLUMN_PATTERN = Pattern.compile("(?:([^=,]+)(?:=))?([^,]*),([^,(]+)(?:\\((\\d+|MAX)(?:\\.(\\d+))?\\))?(?:,([^,]*)(?:(?:,)([^,]+))?)?((?:,[^=]+=[^,]+)*)");

    /**
     * Looks the type up by the column name itself, and lets the table's insert and update
     * abilities decide createable and updateable.
     */
    protected ZephyrColumn(TableMetadata table, String name) {
        super(table, name);

        ZephyrTypeFactory types = (ZephyrTypeFactory)this.context.getTypes();
        ZephyrColumnType dataType2 = (ZephyrColumnType)types.getTypeForColumn(name);
        if (dataType2 == null) {
            dataType2 = (ZephyrColumnType)types.resolve(null);
        }

        this.dataType2 = dataType2;
        this.dataType = this.dataType2.getColumnType();
        this.extendedAttributes = null;
        this.setCreateable(table.isCanInsert());
        this.setUpdateable(table.canUpdate());
    }

    /**
     * Gives the copy its own attribute map, so changes to one column's map do not reach the other;
     * dataType is derived again from the copied dataType2.
     */
    public ZephyrColumn(Table table, ZephyrColumn column) {
        super(table, column);
        this.metadataText = column.metadataText;
        this.exportName = column.exportName;
        this.dataType2 = column.dataType2;
        this.path = column.path;
        this.parameter = column.parameter;
        if (column.extendedAttributes != null) {
            this.extendedAttributes = new LinkedHashMap(column.extendedAttributes);
        }

        this.dataType = this.dataType2.getColumnType();
    }

    protected ZephyrColumn copyWith2(Map<MetadataBase, String> numbers, boolean cycle, int options) {
        // Builds a copy on the same entity and hands it to registerCopy with the caller's copy map
        // and options.
        return (ZephyrColumn)this.registerCopy(new ZephyrColumn((Table)this.entity, this), numbers, cycle, options);
    }

    public ZephyrColumn(TableMetadata table, String name, String text) {
        // super needs a type name before the body runs, so typeNameOf parses the text once more;
        // if it does not match, the name passed is null and the body below throws.
        super(table, typeNameOf((ZephyrTypeFactory)table.getContext().getTypes(), text));
        this.metadataText = text;
        Matcher m = COLUMN_PATTERN.matcher(text.trim());
        if (!m.matches()) {
            throw new RuntimeException("Internal error in metadata definition for \"" + table.getName() + '.' + name + '=' + text + '"');
        } else {
            this.setName(name);
            this.parameter = m.group(1) == null?null:m.group(1).trim();
            String flags = m.group(2).trim();
            // A blank path part, as in "p=,Text", makes the path equal to the column name.
            this.path = flags.length() == 0?name:flags;
            ZephyrTypeFactory types = (ZephyrTypeFactory)this.context.getTypes();
            ZephyrColumnType dataType2 = (ZephyrColumnType)types.getTypeByName(m.group(3).trim());
            if (dataType2 == null) {
                dataType2 = (ZephyrColumnType)types.resolve(null);
            }

            this.setFormatting(dataType2.getFormat());
            flags = "";
            if (m.group(6) != null) {
                flags = m.group(6).trim();
            }

            // Each flag letter is tested on its own, so order does not matter and letters not
            // listed here are ignored; "n" makes the column not nullable.
            this.setRequired(flags.contains("b"));
            this.setComputed(flags.contains("c"));
            this.setDeleteFlag(flags.contains("d"));
            this.setEncrypted(flags.contains("e"));
            this.setUnique(flags.contains("h"));
            this.setIndexed(flags.contains("g"));
            this.setMandatory(flags.contains("m"));
            this.setNullable(!flags.contains("n"));
            this.sortIndex = flags.contains("p")?0:-1;
            // "r" blocks both insert and update, "o" blocks only update, and generated columns get
            // neither; the table's own abilities still cap both.
            this.setUpdateable(!flags.contains("r") && !this.isGenerated() && !flags.contains("o") && table.canUpdate());
            this.setCreateable(!flags.contains("r") && !this.isGenerated() && table.isCanInsert());
            this.filterable = flags.contains("s")?0:1023;
            this.setTimestamp(flags.contains("t"));
            this.setUnsigned(flags.contains("u"));
            this.setRowId(flags.contains("w"));
            String label = null;
            if (m.group(7) != null) {
                label = m.group(7).trim();
            }

            // 96 is the backtick character. A label of three or more characters wrapped in
            // backticks becomes the export name, for example "`Id`" gives "Id", and the label is
            // left unset. Shorter or unquoted text, including "``", is kept as the label.
            if (label != null && label.length() > 2 && label.charAt(0) == 96 && label.charAt(label.length() - 1) == 96) {
                this.exportName = label.substring(1, label.length() - 1);
            } else {
                this.label = label;
                this.exportName = null;
            }

            String length = null;
            String scale = null;
            if (m.group(4) != null) {
                length = m.group(4).trim();
            }

            if (m.group(5) != null) {
                scale = m.group(5).trim();
            }

            // Start from the type's defaults; an explicit size in the text only overrides them
            // when the type's size kind is not 3.
            int length1 = dataType2.getLength();
            int precision = dataType2.getDefaultPrecision();
            int scale1 = dataType2.getDefaultScale();
            if (length != null && dataType2.getSizeKind() != 3) {
                int length2 = 0;
                if (length.toUpperCase().equals("MAX")) {
                    // "MAX", in any letter case, maps to 16777215; a scale is taken only when
                    // digits follow the '.'.
                    length2 = 16777215;
                } else if (StringUtils.isBlank(scale)) {
                    length2 = Integer.parseInt(length);
                } else {
                    length2 = Integer.parseInt(length);
                    scale1 = Integer.parseInt(scale);
                }

                // Size kind 2 sets both length and precision from the size, other kinds set only
                // precision. For example, "(10.2)" on kind 1 gives precision 10, scale 2, and the
                // type's default length.
                if (dataType2.getSizeKind() == 2) {
                    length1 = precision = length2;
                } else {
                    precision = length2;
                }
            }

            this.length = length1;
            this.precision = precision;
            this.scale = scale1;
            // Rebuilds the type with the derived precision and scale, so dataType reflects the
            // declared size rather than the looked-up default.
            this.dataType2 = types.createType(dataType2.getTypeId(), dataType2.getTypeId(), (long)precision, Integer.valueOf(scale1), dataType2.getProfile());
            this.dataType = this.dataType2.getColumnType();
            // After a successful match, group 8 is an empty string rather than null, so the result
            // here is a map, possibly empty.
            this.extendedAttributes = this.parseExtendedAttributes(m.group(8));
        }
    }

    public ZephyrColumnType getColumnType() {
        return (ZephyrColumnType)this.dataType2;
    }

    public boolean isArray() {
        return this.dataType2.isArray();
    }

    /**
     * Returns null when the text does not match, which the text constructor then rejects with its
     * own exception.
     */
    private static String typeNameOf(ZephyrTypeFactory factory, String metadataText) {
        Matcher m = COLUMN_PATTERN.matcher(metadataText.trim());
        if (!m.matches()) {
            return null;
        } else {
            ZephyrColumnType dataType2 = (ZephyrColumnType)factory.getTypeByName(m.group(3).trim());
            return dataType2 == null?((ZephyrColumnType)factory.resolve(null)).getTypeName():dataType2.getTypeName();
        }
    }

    /**
     * Joins entries as key=value with commas in map order, and returns null for both a null and an
     * empty map.
     */
    private String formatExtendedAttributes(Map<String, String> extendedAttributes) {
        if (extendedAttributes != null && extendedAttributes.size() != 0) {
            StringBuilder sb = new StringBuilder();

            for(Entry entry : extendedAttributes.entrySet()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }

                sb.append((String)entry.getKey()).append('=').append((String)entry.getValue());
            }

            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Splits on commas, then on '='; items that do not give exactly two parts, such as "a=b=c" or
     * "flag", are dropped. A repeated key keeps its last value, and only the whole item is
     * trimmed, so "a =b" keeps the space in the key "a ".
     */
    private Map<String, String> parseExtendedAttributes(String extendedAttributesString) {
        if (extendedAttributesString == null) {
            return null;
        } else {
            String[] attributes = extendedAttributesString.trim().split(",");
            Map map = new LinkedHashMap();
            String[] str = attributes;
            int i = attributes.length;

            for(int s = 0; s < i; ++s) {
                String element = str[s];
                String[] av = element.trim().split("=");
                if (av.length == 2) {
                    map.put(av[0], av[1]);
                }
            }

            return map;
        }
    }

    @Override
    protected void readExtra(XMLStreamReader in) throws XMLStreamException {
        // The attributes are read before super.readExtra; "content" maps to required, "header" to
        // unique and "ignorance" to indexed, the same names that writeExtra emits.
        this.exportName = in.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "exportName");
        this.path = in.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "path");
        this.parameter = in.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "parameter");
        this.setMandatory(this.getBooleanAttribute(in, "http://datadirect.com/cloud/native/zephyr", "mandatory", false));
        this.setRequired(this.getBooleanAttribute(in, "http://datadirect.com/cloud/native/zephyr", "content", false));
        this.setUnique(this.getBooleanAttribute(in, "http://datadirect.com/cloud/native/zephyr", "header", false));
        this.setIndexed(this.getBooleanAttribute(in, "http://datadirect.com/cloud/native/zephyr", "ignorance", false));
        this.extendedAttributes = this.parseExtendedAttributes(in.getAttributeValue("http://datadirect.com/cloud/native/zephyr", "extendedAttributes"));
        super.readExtra(in);
        int type = this.dataType2.getSqlType();
        // After super has loaded the size, a zero length on the java.sql.Types CHAR, VARCHAR or
        // LONGVARCHAR codes takes the type's default precision.
        if (this.length == 0 && (type == 1 || type == 12 || type == -1)) {
            this.length = this.dataType2.getDefaultPrecision();
        }

    }

    @Override
    protected void writeExtra(XMLStreamWriter out) throws XMLStreamException {
        // Blank string properties are not written, so a blank value reads back as null; the
        // boolean properties are always written.
        this.writeOptionalAttribute(out, "exportName", this.exportName);
        this.writeOptionalAttribute(out, "path", this.path);
        this.writeOptionalAttribute(out, "parameter", this.parameter);
        this.writeBooleanAttribute(out, "mandatory", this.isMandatory());
        this.writeBooleanAttribute(out, "content", this.isRequired());
        this.writeBooleanAttribute(out, "header", this.isUnique2());
        this.writeBooleanAttribute(out, "ignorance", this.isIndexed());
        this.writeOptionalAttribute(out, "extendedAttributes", this.formatExtendedAttributes(this.extendedAttributes));
        super.writeExtra(out);
    }

    private void writeOptionalAttribute(XMLStreamWriter out, String qName, String value) throws XMLStreamException {
        if (!StringUtils.isBlank(value)) {
            // Every attribute is written under the "z" prefix in the same namespace that readExtra
            // reads from.
            out.writeAttribute("z", "http://datadirect.com/cloud/native/zephyr", qName, value);
        }

    }

    private void writeBooleanAttribute(XMLStreamWriter out, String qName, boolean value) throws XMLStreamException {
        out.writeAttribute("z", "http://datadirect.com/cloud/native/zephyr", qName, value?"true":"false");
    }

    @Override
    public boolean isEquivalentTo(AbstractField obj) {
        if(!(obj instanceof ZephyrColumn)) {
            return false;
        } else {
            ZephyrColumn col = (ZephyrColumn)obj;
            // Attributes are compared in their formatted form, so a null map equals an empty one,
            // but the same pairs in a different order do not compare equal.
            return super.isEquivalentTo(obj) && this.equalsNullSafe(this.exportName, col.exportName) && this.equalsNullSafe(this.path, col.path) && this.equalsNullSafe(this.parameter, col.parameter) && this.equalsNullSafe(this.formatExtendedAttributes(this.extendedAttributes), this.formatExtendedAttributes(col.extendedAttributes));
        }
    }

    public TypeConverter<?> getZephyrType() {
        return (TypeConverter)this.dataType2.getConverter();
    }

    public String formatValue(Object value, RestSession executor) throws ConversionException {
        // A null value becomes the four-letter text "null"; any other value is formatted by the
        // type's converter.
        return value == null?"null":((TypeConverter)this.dataType2.getConverter()).formatValue(value, this, executor).toString();
    }

    public String getExportName() {
        return this.exportName;
    }

    boolean isFlagged() {
        return ((ZephyrColumnType)this.dataType2).isFlagged();
    }

    String getAliasName() {
        return null;
    }

    public String getSourcePath() {
        return this.path;
    }

    public String getParameterName() {
        return this.parameter;
    }

    /**
     * A static column is not read from the response: its value is a configured one or the session
     * bind of its parameter, and it is never sent in a request body. The "echoed" attribute marks
     * it.
     */
    public boolean isStatic() {
        return this.isEchoed();
    }

    /**
     * A header column reads the HTTP response header its path names, and is never sent in a request
     * body. The "header" attribute or flag "h" marks it; it is kept in the unique bit.
     */
    public boolean isHeader() {
        return this.isUnique2();
    }

    @Override
    public String toString() {
        return this.name + " " + this.dataType2;
    }

    public String getMetadataText() {
        return this.metadataText;
    }

    public Map<String, String> getExtendedAttributes() {
        return this.extendedAttributes;
    }

    public String getExtendedAttribute(String attributeName) {
        // Returns null both when there is no map and when the key is absent.
        return this.extendedAttributes == null?null:(String)this.extendedAttributes.get(attributeName);
    }

    @Override
    public TypeInfo getType() {
        return this.getColumnType();
    }

    @Override
    protected Column copyWith(Map map, boolean cycle, int options) {
        // Both copy entry points route to copyWith2, so a copy is always a ZephyrColumn.
        return this.copyWith2(map, cycle, options);
    }

    @Override
    protected MetaField copy(Map map, boolean cycle, int options) {
        return this.copyWith2(map, cycle, options);
    }

    static class LabelValue {

        String value;
        String label;

        LabelValue() {
        }
    }
}
