package dratalix.phoenix6_00_1096.api.zephyr.type;

import java.nio.ByteBuffer;
import java.util.UUID;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.type.BinaryData;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;

/**
 * Converts between GUID text (xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx) and 16-byte binary values, the
 * bytes in the order of the text.
 */
public class GuidType extends BinaryType {

	/**
	 * The singleton instance of this converter
	 */
	public static final GuidType INSTANCE = new GuidType();

	@Override
	public BinaryData parseBinary(Object input, Column context, RestSession session) throws ConversionException {
		UUID guid = UUID.fromString(((String) input).trim());
		return ValueFactory.ofBinary(ByteBuffer.allocate(16).putLong(guid.getMostSignificantBits())
				.putLong(guid.getLeastSignificantBits()).array());
	}

	@Override
	public Object toStringValue(BinaryData value, Column context, RestSession session) throws ConversionException {
		ByteBuffer bytes = ByteBuffer.wrap(value.getBytes());
		return new UUID(bytes.getLong(), bytes.getLong()).toString();
	}
}
