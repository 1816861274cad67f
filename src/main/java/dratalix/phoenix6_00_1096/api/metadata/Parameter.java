package dratalix.phoenix6_00_1096.api.metadata;

/**
 * Represents the metadata information of an operation parameter.
 */
public abstract class Parameter extends MetadataBase {
    static String footprint = "$Revision$";
    
    /**
     * Holds a java.sql.Types code.
     */
    protected int sqlType;
    /**
     * length, precision and scale stay 0 when they do not apply to the type.
     */
    protected int length;
    protected int precision;
    protected int scale;
    protected boolean nullable;
    protected String defaultValue;
    protected String description;

    /**
     * Gets the type code for the parameter, as defined in <code>java.sql.Types</code>.
     * @return  the JDBC type code.
     */
    public int getSqlType() {
        return sqlType;
    }

    /**
     * Indicates if the parameter is nullable or not.
     * @return <code>true</code> if the parameter is nullable; <code>false</code> if the parameter is not nullable
     */
    public boolean isNullable() {
        return nullable;
    }

    /**
     * Gets the length of the parameter if provided, or zero (0) if not applicable.
     * @return  the length of the parameter if provided, or zero (0) if not applicable.
     */
    public int getLength() {
        return length;
    }

    /**
     * Gets the precision of the parameter if provided, or zero (0) if not applicable.
     * @return  the precision of the parameter if provided, or zero (0) if not applicable.
     */
    public int getPrecision() {
        return precision;
    }

    /**
     * Gets the scale of the parameter if provided, or zero (0) if not applicable.
     * @return  the scale of the parameter if provided, or zero (0) if not applicable.
     */
    public int getScale() {
        return scale;
    }

    /**
     * Gets the default value of the parameter if provided, or <code>null</code> if not defined.
     * @return  the default value of the parameter if provided, or <code>null</code> if not defined.
     */
    public String getDefaultValue() {
        return this.defaultValue;
    }

    /**
     * Gets the description or remarks of the parameter if provided, or <code>null</code> if not defined.
     * @return  the description of the parameter if provided, or <code>null</code> if not defined.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Gets the type name for the given index.
     */
    public abstract String getTypeName(int idx);

    /**
     * Gets the type code of the parameter.
     */
    public abstract int getTypeCode();

    /**
     * Gets the number of values the parameter takes.
     */
    public abstract int getValueCount();

    /**
     * Gets the value at the given index.
     */
    public abstract Object getValue(int idx);
}
