package dratalix.phoenix6_00_1096.api.type;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Text of UUIDs (GUIDs).
 */
public final class UuidFormatter {

	private UuidFormatter() {
	}

	public static String format(UUID uuid) {
		return uuid.toString();
	}

	/**
	 * @return the text of the UUID in the first 16 bytes, most significant byte first
	 */
	public static String toGuidString(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		return format(new UUID(buffer.getLong(), buffer.getLong()));
	}
}
