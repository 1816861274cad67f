package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter of LONGVARCHAR columns: the string handling unchanged.
 */
public class LongVarcharType extends StringType {

	/**
	 * The singleton instance of this converter
	 */
	public static final LongVarcharType INSTANCE = new LongVarcharType();
	
}
