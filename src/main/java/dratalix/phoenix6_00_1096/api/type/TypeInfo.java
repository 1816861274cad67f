package dratalix.phoenix6_00_1096.api.type;

import dratalix.phoenix6_00_1096.convert.ValueConverter;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * A type of a driver's type system ({@link TypeInfoList}): its names, value type, sizes and the
 * formatting its values take. Types are compared by identity.
 * <p>
 * A type is identified by its position in its list; getKind, getTypeId and getTypeCode all
 * return it. Several types may share one SQL type ({@link #getSqlType()}).
 */
public abstract class TypeInfo {

	/** Output styles, compared with == to {@link #getKind()}. */
	public static final int LITERAL_STYLE = -1001;
	public static final int ALT_STYLE = -1002;
	public static final int EMPTY_STYLE = -1003;

	/** Formattings, compared with == to {@link #getFormatting()}; see {@link #normalizeFormatting(String)}. */
	public static final String FORMAT_NONE = "NONE";
	public static final String FORMAT_EPOCH = "EPOCH";
	public static final String EPOCH_MILLIS = FORMAT_EPOCH;
	public static final String ISO_DATETIME = "ISO";
	public static final String ISO_DATETIME_ZONE = "ISOZONE";
	public static final String RFC_DATETIME = "RFC";
	public static final String DATETIME_LITERAL = "DATETIMELITERAL";
	public static final String SQL_LITERAL = "SQLLITERAL";
	public static final String SQL_TIME_LITERAL = "SQLTIMELITERAL";
	public static final String NULL_AS_EMPTY = "NULLASEMPTY";
	public static final String JAVA = "JAVA";
	public static final String JSON = "JSON";
	public static final String TEXT = "TEXT";

	private static final String[] FORMATTINGS = { FORMAT_NONE, FORMAT_EPOCH, ISO_DATETIME, ISO_DATETIME_ZONE,
			RFC_DATETIME, DATETIME_LITERAL, SQL_LITERAL, SQL_TIME_LITERAL, NULL_AS_EMPTY, JAVA, JSON, TEXT };

	protected final TypeInfoList<?> list;
	protected final FieldDescriptor spec;
	protected boolean setForm;
	private String valueSpec;

	protected TypeInfo(TypeInfoList<?> list, FieldDescriptor spec) {
		this.list = list;
		this.spec = spec;
	}

	/**
	 * @return the named formatting constant equal (ignoring case) to the text, else the text itself
	 *         (a date pattern, for instance)
	 */
	public static String normalizeFormatting(String formatting) {
		if (formatting != null) {
			for (String f : FORMATTINGS) {
				if (f.equalsIgnoreCase(formatting.trim())) {
					return f;
				}
			}
		}
		return formatting;
	}

	public String getName() {
		return spec.name;
	}

	public String getTypeName() {
		return spec.name;
	}

	public String getBaseTypeName() {
		return spec.name;
	}

	/**
	 * @return the name of the type in the data source
	 */
	public String getNativeName() {
		return spec.nativeName;
	}

	public DataType2 getDataType() {
		return spec.dataType;
	}

	/**
	 * @return the converter of the type's values ({@link DataType2#getConverter()})
	 */
	public ValueConverter<?> getConverter() {
		return spec.dataType.getConverter();
	}

	/**
	 * @return the converter between the type's values and the forms a request carries them in
	 *         (the type definition's converter)
	 */
	public ColumnFactory<?, ?, ?> getColumnFactory() {
		return spec.converter;
	}

	public int getSqlType() {
		return spec.dataType.getSqlType();
	}

	/**
	 * @return the position of the type in its list
	 */
	public int getKind() {
		return spec.index;
	}

	public int getTypeId() {
		return getKind();
	}

	public int getTypeCode() {
		return getKind();
	}

	/**
	 * @return the SQL engine's type for this type
	 */
	public DataType getBaseType() {
		return getColumnType();
	}

	/**
	 * @return the SQL engine's type of this type's code, precision and scale, with this type's id
	 */
	public ColumnType getColumnType() {
		ColumnType type = new ColumnType(getSqlType(), getPrecision(), getScale());
		type.typeId = getTypeId();
		return type;
	}

	/**
	 * @return 1 when the type is sized by precision and scale, 2 when by length, 3 when it takes no
	 *         size
	 */
	public int getSizeKind() {
		return spec.sizeKind;
	}

	public int getSizeMode() {
		return getSizeKind();
	}

	public int getSizing() {
		return getSizeKind();
	}

	public int getCategory() {
		return getSizeKind();
	}

	public int getFamily() {
		return getSizeKind();
	}

	public int getDeclaredLength() {
		return (int) spec.length;
	}

	public int getLength() {
		return getDeclaredLength();
	}

	public int getPrecision() {
		return getDeclaredLength();
	}

	public int getDefaultPrecision() {
		return getDeclaredLength();
	}

	public boolean hasScale() {
		return spec.scale != null;
	}

	public int getDeclaredScale() {
		return hasScale() ? spec.scale.intValue() : 0;
	}

	public int getScale() {
		return getDeclaredScale();
	}

	public int getDefaultScale() {
		return getScale();
	}

	public Integer getDecimalDigits() {
		return spec.scale;
	}

	public boolean isString() {
		return spec.typeSet != null;
	}

	public Boolean isCaseSensitive() {
		return Boolean.valueOf(spec.typeSet == ColumnTypes.caseSensitive());
	}

	private boolean isNumeric() {
		return "lisaefn".indexOf(getDataType().getTypeChar()) >= 0;
	}

	/*
	 * The type info values below are reported by position in the driver's type list (see
	 * api.AbstractColumnMetadata), with the values of the REST drivers' own listing
	 * (api.zephyr.ZephyrDatabaseMetaData).
	 */

	/**
	 * @return FALSE (not unsigned) for numeric types, null for others
	 */
	public Boolean isSigned() {
		return isNumeric() ? Boolean.FALSE : null;
	}

	/**
	 * @return FALSE: no type is auto-incremented
	 */
	public Boolean isWritable() {
		return Boolean.FALSE;
	}

	/**
	 * @return the minimum scale: 0 for numeric and timestamp types, null for others
	 */
	public Integer getDisplaySize() {
		return isNumeric() || getDataType() == DataType2.Timestamp ? Integer.valueOf(0) : null;
	}

	/**
	 * @return the maximum scale
	 */
	public Integer getNullability() {
		return Integer.valueOf(getScale());
	}

	/**
	 * @return the radix: 10 for numeric types, 2 for BINARY, null for others
	 */
	public Integer getFetchSize() {
		return isNumeric() ? Integer.valueOf(10) : getDataType() == DataType2.Binary ? Integer.valueOf(2) : null;
	}

	/**
	 * @return null: the types have no datetime subcode
	 */
	public Integer getRank() {
		return null;
	}

	/**
	 * @return the definition text the type was built from
	 */
	public String getRawProfile() {
		return spec.getProfile();
	}

	public String getProperties() {
		return getRawProfile();
	}

	public String getValueSpec() {
		return valueSpec;
	}

	protected void setValueSpec(String valueSpec) {
		this.valueSpec = valueSpec;
	}

	/**
	 * @return the formatting the type's values take by default: its value spec, normalized
	 */
	public String getFormatting() {
		return normalizeFormatting(valueSpec == null || valueSpec.trim().isEmpty() ? null : valueSpec.trim());
	}

	public String getFormat() {
		return getFormatting();
	}

	public boolean isNullable() {
		return true;
	}

	/**
	 * Values that cannot be parsed become null rather than an error when this is true.
	 */
	public boolean isLenient() {
		return isNullable();
	}

	public boolean isNullOnError() {
		return isLenient();
	}

	public boolean isLargeObject() {
		return false;
	}

	public boolean isArray() {
		return false;
	}

	public boolean hasHFlag() {
		return false;
	}

	public boolean hasGFlag() {
		return false;
	}

	public boolean isSetForm() {
		return setForm;
	}

	/**
	 * @return whether this is the default, position or JSON type of its list
	 */
	public boolean isFlagged() {
		return this == list.zFlaggedType || this == list.yFlaggedType || this == list.jFlaggedType;
	}
}
