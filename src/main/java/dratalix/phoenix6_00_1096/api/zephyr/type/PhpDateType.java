package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter of PHPDATE columns: the date handling unchanged.
 */
public class PhpDateType extends DateType {

	/**
	 * The singleton instance of this converter
	 */
	public static final PhpDateType INSTANCE = new PhpDateType();
	
}
