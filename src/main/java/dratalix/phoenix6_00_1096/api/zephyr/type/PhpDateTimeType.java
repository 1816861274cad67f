package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter of PHPDATETIME columns: the date-time handling unchanged.
 */
public class PhpDateTimeType extends DateTimeType {

	/**
	 * The singleton instance of this converter
	 */
	public static final PhpDateTimeType INSTANCE = new PhpDateTimeType();
	
}
