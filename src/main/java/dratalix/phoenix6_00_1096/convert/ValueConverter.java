package dratalix.phoenix6_00_1096.convert;

import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;

/**
 * Interface for value conversion
 */
public interface ValueConverter<T>
{
	/**
	 * Returns the converted value, or null when the source cannot be converted.
	 */
	T convert(RestSession session, ColumnMetadata metaData, DataElement fromData, long length, int scale);

	/**
	 * The converted value as an Object, for callers that hold the converter untyped.
	 */
	default Object convertToObject(RestSession session, ColumnMetadata metaData, DataElement fromData, long length, int scale)
	{
		return convert(session, metaData, fromData, length, scale);
	}

	default Object convertValue(RestSession session, ColumnMetadata metaData, DataElement fromData, long length, int scale)
	{
		return convertToObject(session, metaData, fromData, length, scale);
	}

}
