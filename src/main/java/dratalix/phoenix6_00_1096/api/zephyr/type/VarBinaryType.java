package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter of VARBINARY columns: the binary handling unchanged, so values travel as base64
 * text, the form BYTES values arrive in.
 */
public class VarBinaryType extends BinaryFieldType {

	/**
	 * The singleton instance of this converter
	 */
	public static final VarBinaryType INSTANCE = new VarBinaryType();
	
}
