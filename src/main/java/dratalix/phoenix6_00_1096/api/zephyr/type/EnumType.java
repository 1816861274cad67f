package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter of ENUM columns: the string handling unchanged.
 */
public class EnumType extends StringType {

	/**
	 * The singleton instance of this converter
	 */
	public static final EnumType INSTANCE = new EnumType();
	
}
