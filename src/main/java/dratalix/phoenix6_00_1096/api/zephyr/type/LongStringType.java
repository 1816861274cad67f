package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter of LONGSTRING columns: the string handling unchanged.
 */
public class LongStringType extends StringType {

	/**
	 * The singleton instance of this converter
	 */
	public static final LongStringType INSTANCE = new LongStringType();
	
}
