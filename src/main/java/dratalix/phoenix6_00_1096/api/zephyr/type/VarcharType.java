package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter of VARCHAR columns: the string handling unchanged.
 */
public class VarcharType extends StringType {

	/**
	 * The singleton instance of this converter
	 */
	public static final VarcharType INSTANCE = new VarcharType();
	
}
