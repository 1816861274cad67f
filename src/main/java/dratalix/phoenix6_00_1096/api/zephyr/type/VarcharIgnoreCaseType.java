package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter of VARCHAR_IGNORECASE columns: the string handling unchanged.
 */
public class VarcharIgnoreCaseType extends StringType {

	/**
	 * The singleton instance of this converter
	 */
	public static final VarcharIgnoreCaseType INSTANCE = new VarcharIgnoreCaseType();
	
}
