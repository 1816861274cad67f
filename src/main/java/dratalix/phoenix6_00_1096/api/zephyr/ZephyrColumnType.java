/*
 * Describes a column type parsed from the comma-separated profile of a field descriptor. The
 * fourth field holds flag letters, and the fifth holds either enumerated values, for string base
 * types, or a value spec for the others. The flags are kept in final fields and reported by the
 * type queries, and getProfile writes them back in a fixed letter order.
 */
package dratalix.phoenix6_00_1096.api.zephyr;

import java.util.HashMap;

import dratalix.phoenix6_00_1096.api.type.FieldDescriptor;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.zephyr.type.BooleanType;
import dratalix.phoenix6_00_1096.api.zephyr.type.StringType;

public class ZephyrColumnType extends TypeInfo {

    public static final int MAX_SHORT_LENGTH = 255;
    public static final int MAX_LENGTH = 16777215; //2^24-1

    private final boolean lobFlag;
    private final boolean arrayFlag;
    private final boolean hFlag;
    private final boolean gFlag;
    private final String typeName;
    private String[] enumValues;
    private HashMap<String, Integer> enumIndex;

    /**
     * Builds the type from the comma separated profile of the field descriptor.
     *
     * @param factory the type converter factory
     * @param spec    the field descriptor
     */
    public ZephyrColumnType(ZephyrTypeFactory factory, FieldDescriptor spec) {
        super(factory, spec);

        // At most eight fields are split off, after tabs are removed and the ends trimmed, and
        // with fewer than four fields every flag is false.
        String[] atoms = spec.getProfile().trim().replace("\t", "").split(",", 8);
        /*
         * field 3 holds the flag letters, field 4 the values
         */
        this.arrayFlag = atoms.length > 3 && atoms[3].contains("a");
        this.gFlag = atoms.length > 3 && atoms[3].contains("g");
        // h is dropped when a is present, so flags ah give an array type whose hasHFlag is false.
        this.hFlag = atoms.length > 3 && atoms[3].contains("h")
                && !this.arrayFlag;
        // A Boolean base type gets the set form even without the j letter.
        this.setForm = (atoms.length > 3 && atoms[3].contains("j")) || getBaseType() == BooleanType.INSTANCE;
        this.lobFlag = atoms.length > 3 && atoms[3].contains("l");
        if (getBaseType() == StringType.INSTANCE) {
            // String base types need a fifth field. Spaces are removed and the values are split on
            // '|', so x|y|z gives positions 1 to 3.
            this.enumValues = atoms[4].trim().replace(" ", "").split("\\|");
            this.enumIndex = new HashMap<String, Integer>(enumValues.length);
            for (String name : this.enumValues)
                enumIndex.put(name, enumIndex.size());
        } else {
            this.enumValues = null;
            this.enumIndex = null;

            // Other types store the fifth field, or an empty spec when it is missing.
            setValueSpec(atoms.length > 4 ? atoms[4] : "");
        }
        this.typeName = spec.getProfile();
    }

    /**
     * Rebuilds the flag and value fields of the profile string.
     */
    public String getProfile() {
        // The first three fields come out empty and the flags follow in the order a g h j l, so
        // flags la with value spec 10 give ,,,al,10.
        final StringBuilder p = new java.lang.StringBuilder(9 + (getValueSpec() == null ? 0
                : getValueSpec().length()));

        p.append(",,,");
        if (arrayFlag)
            p.append('a');
        if (gFlag)
            p.append('g');
        if (hFlag)
            p.append('h');
        if (setForm)
            p.append('j');
        if (lobFlag)
            p.append('l');

        p.append(',');
        if (getValueSpec() != null)
            p.append(getValueSpec());

        return p.toString();
    }

    @Override
    public String getRawProfile() {
        // The profile exactly as given, untrimmed and with any tabs.
        return typeName;
    }

    public int getLength() {
        return getDeclaredLength();
    }

    @Override
    public int getScale() {
        return getDeclaredScale();
    }

    @Override
    public Integer getDecimalDigits() {
        return hasScale() ? super.getDecimalDigits() : null;
    }

    @Override
    public boolean isNullable() {
        return true;
    }

    @Override
    public boolean isLargeObject() {
        return lobFlag;
    }

    @Override
    public boolean isArray() {
        return arrayFlag;
    }

    @Override
    public boolean hasHFlag() {
        return hFlag;
    }

    @Override
    public boolean isSetForm() {
        return setForm;
    }

    /**
     * @param index 1-based position of the value in the enumerated set
     * @return the corresponding enumerated value, or null
     */
    public String enumValueAt(int index) {
        // Only string base types have enumValues. With x|y, index 2 gives y, and 0 or 3 gives
        // null.
        if (index >= 1 && index <= enumValues.length) {
            return enumValues[index - 1];
        } else
            return null;
    }

    /**
     * @param value the enumerated name
     * @return the 1-based index of the value in the enumerated set, or 0
     */
    public int enumIndexOf(String value) {
        Integer index = enumIndex.get(value);
        // Converts the stored 0-based position to 1-based, so with x|y, y gives 2 and an unknown
        // name gives 0.
        return index == null ? 0 : index + 1;
    }

    @Override
    public boolean hasGFlag() {
        return gFlag;
    }

    @Override
    public String toString() {
        StringBuilder rep = new StringBuilder(getBaseTypeName());

        // Family 1 shows the length and, when a scale exists, the scale, as in (10,2). Family 2
        // shows (MAX) at MAX_LENGTH and the length otherwise. Other families show only the base
        // type name.
        switch (getFamily()) {
            case 1:
                rep.append('(').append(getDeclaredLength());
                if (hasScale()) {
                    rep.append(',').append(getDeclaredScale());
                }
                rep.append(')');
                break;

            case 2:
                if (getDeclaredLength() == ZephyrColumnType.MAX_LENGTH) {
                    rep.append("(MAX)");
                } else {
                    rep.append('(').append(getDeclaredLength()).append(')');
                }
                break;
        }
        return rep.toString();
    }

}
