package dratalix.phoenix6_00_1096.api.type;

/**
 * An immutable binary value. The SQL engine's binary value (sql.types.BinaryValue) extends it.
 */
public class BinaryData {

	private final byte[] bytes;

	protected BinaryData(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * @return the bytes themselves, not a copy; they must not be changed
	 */
	public byte[] getBytes() {
		return bytes;
	}

	public long length() {
		return bytes.length;
	}
}
