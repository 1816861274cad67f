/*
 * Holds one driver property's name, optional short name, label, flag booleans, value type,
 * default, limits and hook. The constructor decodes an int bitmask into booleans and normalizes
 * string and secret defaults. As a result, readers can rely on a String default for STRING and a
 * char[] default for SECRET. Every instance field is final and set once.
 */
package dratalix.phoenix6_00_1096.api.props;

import dratalix.phoenix6_00_1096.api.core.StringUtils;

/**
 * The <code>PropertySpec</code> object holds the metadata, default value and limits
 * of a driver property.
 *
 */
public class PropertySpec {

    static String footprint = "$Revision$";

    /**
     * Bit values combined with | into the flags argument. For example, 1|16 = 17 makes a
     * persistent, mandatory property.
     */
    public static final int FLAG_PERSISTENT = 1;
    public static final int FLAG_SEARCHABLE = 2;
    public static final int FLAG_READONLY   = 4;
    public static final int FLAG_HIDDEN     = 8;
    public static final int FLAG_MANDATORY  = 16;

    private final String      name;
    private final boolean     hidden;
    private final String      shortName;
    private final String      label;

    private final boolean     persistent;
    private final boolean     searchable;
    private final boolean     readOnly;
    private final boolean     mandatory;

    private final ValueType type;
    private final Object      defaultValue;
    private final Object      minValue;
    private final Object      maxValue;

    private final PropertyHook handler;

    public PropertySpec(String name, String shortName, int flags, StringCombiner combiner, ValueType type, Object defaultValue, Object minValue, Object maxValue, PropertyHook handler) {

        this.name       = name;
        // An empty short name collapses to null, so getShortName has a single absent value.
        this.shortName  = StringUtils.isEmpty(shortName) ? null : shortName;
        // The label comes from the combiner given the name and null. The combiner must not be null
        // or construction throws.
        this.label      = combiner.combine(this.name, null);

        this.hidden     =  (flags & FLAG_HIDDEN)     != 0;
        this.persistent =  (flags & FLAG_PERSISTENT) != 0;
        // SECRET properties are never searchable or read-only, whatever bits are set. For example,
        // flags 6 with SECRET give false for both.
        this.searchable =  (flags & FLAG_SEARCHABLE) != 0 && type != ValueType.SECRET;
        this.readOnly   =  (flags & FLAG_READONLY)   != 0 && type != ValueType.SECRET;
        this.mandatory  =  (flags & FLAG_MANDATORY)  != 0;

        this.type       =  type;
        // Limits are stored untouched. RangeRule casts them to Double, Integer or Long by type, so
        // they must be of the matching wrapper class.
        this.minValue   =  minValue;
        this.maxValue   =  maxValue;
        this.handler    =  handler;

        if (defaultValue == null)
            this.defaultValue = null;
        else {
            // A STRING default becomes a String and a SECRET default a char[]. For example,
            // char[]{'x'} for STRING becomes "x", and "x" for SECRET becomes {'x'}. A char[] given
            // for SECRET is stored as the same array.
            if (this.type == ValueType.SECRET || this.type == ValueType.STRING) {
                if (defaultValue instanceof char[])
                    this.defaultValue = (this.type == ValueType.SECRET ? (char[])defaultValue : new String((char[])defaultValue));
                else
                    this.defaultValue = (this.type == ValueType.SECRET ? defaultValue.toString().toCharArray() : defaultValue.toString());
            }
            else
                this.defaultValue = defaultValue;
        }
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLabel() {
        return label;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public ValueType getType() {
        return type;
    }

    /**
     * For SECRET this returns the stored char[] itself.
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    public PropertyHook getHandler() {
        return handler;
    }

    public Object getMinValue() {
        return minValue;
    }

    public Object getMaxValue() {
        return maxValue;
    }
}
