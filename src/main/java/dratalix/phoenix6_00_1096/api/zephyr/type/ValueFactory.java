package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter of VARBINARY columns: the binary handling unchanged, so values travel as base64
 * text, the form BYTES values arrive in. Not the value factory of api.type.
 */
public class ValueFactory extends BinaryFieldType {

	/**
	 * The singleton instance of this converter
	 */
	public static final ValueFactory INSTANCE3 = new ValueFactory();
	
}
