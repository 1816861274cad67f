package dratalix.phoenix6_00_1096.api.type;

import java.util.ArrayList;
import java.util.HashMap;

import dratalix.phoenix6_00_1096.api.RestSession;

/**
 * The type system of a driver: its types in the order they were added (the index of a type is
 * its position), found by position, name or type code. Subclasses build the type objects in
 * {@link #createTypeInfo(ColumnMetadata)}.
 */
public abstract class TypeInfoList<T extends TypeInfo> {

	/** The default type (used for unknown type names), the position type and the JSON type. */
	protected T zFlaggedType;
	protected T yFlaggedType;
	protected T jFlaggedType;

	private final ArrayList<T> types = new ArrayList<T>();
	private final HashMap<String, T> byName = new HashMap<String, T>();

	/**
	 * @return a new type object for the description
	 */
	public abstract TypeInfo createTypeInfo(ColumnMetadata metadata);

	@SuppressWarnings("unchecked")
	private T add(int index, String name, String nativeName, DataType2 dataType, int sizeKind, long length,
			Integer scale, ColumnTypeSet typeSet, ColumnFactory<?, ?, ?> converter, String profile) {
		T type = (T) createTypeInfo(new ColumnMetadata(index, name, nativeName, dataType, sizeKind, length, scale,
				typeSet, converter, profile));
		types.add(type);
		byName.put(name, type);
		return type;
	}

	public T addBigIntColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter, String profile) {
		return add(index, name, nativeName, DataType2.BigInt, 3, 19, null, null, converter, profile);
	}

	public T addIntegerColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter, String profile) {
		return add(index, name, nativeName, DataType2.Integer, 3, 10, null, null, converter, profile);
	}

	public T addSmallIntColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter, String profile) {
		return add(index, name, nativeName, DataType2.SmallInt, 3, 5, null, null, converter, profile);
	}

	public T addTinyIntColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter, String profile) {
		return add(index, name, nativeName, DataType2.TinyInt, 3, 3, null, null, converter, profile);
	}

	public T addFloatColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter, String profile) {
		return add(index, name, nativeName, DataType2.Double, 3, 15, null, null, converter, profile);
	}

	public T addDecimalColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter, int precision,
			int scale, String profile) {
		return add(index, name, nativeName, DataType2.Decimal, 1, precision, scale, null, converter, profile);
	}

	public T addBitColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter, String profile) {
		return add(index, name, nativeName, DataType2.Bit, 3, 1, null, null, converter, profile);
	}

	public T addBooleanColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter, String profile) {
		return add(index, name, nativeName, DataType2.Boolean, 3, 1, null, null, converter, profile);
	}

	public T addCharColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter,
			ColumnTypeSet typeSet, int length, String profile) {
		return add(index, name, nativeName, DataType2.Char, 2, length, null, typeSet, converter, profile);
	}

	public T addVarCharColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter,
			ColumnTypeSet typeSet, int length, String profile) {
		return add(index, name, nativeName, DataType2.VarChar, 2, length, null, typeSet, converter, profile);
	}

	public T addLongVarCharColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter,
			ColumnTypeSet typeSet, int length, String profile) {
		return add(index, name, nativeName, DataType2.LongVarChar, 2, length, null, typeSet, converter, profile);
	}

	public T addVarCharIgnoreCaseColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter,
			int length, String profile) {
		return add(index, name, nativeName, DataType2.VarCharIgnoreCase, 2, length, null, ColumnTypes.caseInsensitive(),
				converter, profile);
	}

	public T addBinaryColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter, int length,
			String profile) {
		return add(index, name, nativeName, DataType2.Binary, 2, length, null, null, converter, profile);
	}

	public T addVarBinaryColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter, int length,
			String profile) {
		return add(index, name, nativeName, DataType2.VarBinary, 2, length, null, null, converter, profile);
	}

	/**
	 * A binary type of a fixed length, which takes no size of its own.
	 */
	public T addFixedBinaryColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter, long length,
			String profile) {
		return add(index, name, nativeName, DataType2.Binary, 3, length, null, null, converter, profile);
	}

	public T addDateColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter, String profile) {
		return add(index, name, nativeName, DataType2.Date, 3, 10, null, null, converter, profile);
	}

	/**
	 * The length is "hh:mm:ss" plus the point and the fraction digits.
	 */
	public T addTimeColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter, int scale,
			String profile) {
		return add(index, name, nativeName, DataType2.Time, 3, scale == 0 ? 8 : 9 + scale, scale, null, converter, profile);
	}

	/**
	 * The length is "yyyy-mm-dd hh:mm:ss" plus the point and the fraction digits.
	 */
	public T addTimestampColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter, int scale,
			String profile) {
		return add(index, name, nativeName, DataType2.Timestamp, 3, scale == 0 ? 19 : 20 + scale, scale, null, converter,
				profile);
	}

	public T addDateTimeColumn(int index, String name, String nativeName, ColumnFactory<?, ?, ?> converter, int scale,
			String profile) {
		return addTimestampColumn(index, name, nativeName, converter, scale, profile);
	}

	public int getCount() {
		return types.size();
	}

	public T get(int index) {
		return types.get(index);
	}

	/**
	 * @return the type of that name, or null
	 */
	public T getType(String name) {
		return byName.get(name);
	}

	public T getTypeByName(String name) {
		return getType(name);
	}

	public T findByName(String name) {
		return getType(name);
	}

	public T getTypeInfo(String name) {
		return getType(name);
	}

	public T getTypeForColumn(String name) {
		return getType(name);
	}

	/**
	 * @param code the type code, which is the position in the list
	 */
	public T findByCode(int code) {
		return get(code);
	}

	public T getType(int typeId) {
		return get(typeId);
	}

	/**
	 * @return the type of that name, or the default type when the name is null or unknown
	 */
	public T resolve(String name) {
		T type = name == null ? null : getType(name);
		return type == null ? zFlaggedType : type;
	}

	public T getPositionType(RestSession session) {
		return yFlaggedType;
	}

	public T getJsonType(RestSession session) {
		return jFlaggedType;
	}

	/**
	 * @param kind the kind (position) of the type to copy
	 * @param baseKind the kind of the base type, the same type at every caller
	 * @return a new type, not added to the list, like the type of the kind but with the given
	 *         length, scale and profile
	 */
	public TypeInfo createType(int kind, int baseKind, long length, Integer scale, String profile) {
		FieldDescriptor base = get(kind).spec;
		return createTypeInfo(new ColumnMetadata(base.index, base.name, base.nativeName, base.dataType, base.sizeKind,
				length, scale, base.typeSet, base.converter, profile));
	}
}
