package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter of LONGVARBINARY columns: the binary handling unchanged.
 */
public class BlobType extends BinaryType {

	/**
	 * The singleton instance of this converter
	 */
	public static final BlobType INSTANCE = new BlobType();
	
}
