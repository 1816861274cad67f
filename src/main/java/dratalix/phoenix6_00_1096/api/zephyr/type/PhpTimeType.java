package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter of PHPTIME columns: the time handling unchanged.
 */
public class PhpTimeType extends TimeConverter {

	/**
	 * The singleton instance of this converter
	 */
	public static final PhpTimeType INSTANCE = new PhpTimeType();
	
}
