package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter that uses the binary handling unchanged.
 */
public class BinaryFieldType extends BinaryType {

	/**
	 * The singleton instance of this converter
	 */
	public static final BinaryFieldType INSTANCE3 = new BinaryFieldType();
		
}
