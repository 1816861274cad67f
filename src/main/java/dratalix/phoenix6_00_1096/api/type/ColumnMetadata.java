package dratalix.phoenix6_00_1096.api.type;

/**
 * The description of one type of a {@link TypeInfoList}, handed to
 * {@link TypeInfoList#createTypeInfo(ColumnMetadata)}. Not the column metadata of the mapped
 * model (api.metadata.ColumnMetadata).
 */
public class ColumnMetadata extends FieldDescriptor {

	public ColumnMetadata(int index, String name, String nativeName, DataType2 dataType, int sizeKind,
			long length, Integer scale, ColumnTypeSet typeSet, ColumnFactory<?, ?, ?> converter, String profile) {
		super(index, name, nativeName, dataType, sizeKind, length, scale, typeSet, converter, profile);
	}
}
