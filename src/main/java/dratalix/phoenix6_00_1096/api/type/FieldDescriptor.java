package dratalix.phoenix6_00_1096.api.type;

/**
 * The definition a {@link TypeInfo} is built from: names, value type, sizes and the profile text
 * of the type definition.
 */
public abstract class FieldDescriptor {

	/** Position of the type in its {@link TypeInfoList}. */
	protected final int index;
	protected final String name;
	protected final String nativeName;
	protected final DataType2 dataType;
	/** 1: precision and scale, 2: length, 3: no size. */
	protected final int sizeKind;
	protected final long length;
	protected final Integer scale;
	/** Case sensitivity of character types, or null. */
	protected final ColumnTypeSet typeSet;
	protected final ColumnFactory<?, ?, ?> converter;
	protected final String profile;

	protected FieldDescriptor(int index, String name, String nativeName, DataType2 dataType, int sizeKind,
			long length, Integer scale, ColumnTypeSet typeSet, ColumnFactory<?, ?, ?> converter, String profile) {
		this.index = index;
		this.name = name;
		this.nativeName = nativeName;
		this.dataType = dataType;
		this.sizeKind = sizeKind;
		this.length = length;
		this.scale = scale;
		this.typeSet = typeSet;
		this.converter = converter;
		this.profile = profile;
	}

	/**
	 * @return the comma separated definition text, e.g. "NUMERIC,DECIMAL,38.9"
	 */
	public String getProfile() {
		return profile == null ? "" : profile;
	}
}
