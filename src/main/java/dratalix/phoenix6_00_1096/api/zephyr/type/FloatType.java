package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter of FLOAT32 columns, whose values are held as Double: the double handling
 * unchanged.
 */
public class FloatType extends DoubleType {

	/**
	 * The singleton instance of this converter
	 */
	public static final FloatType INSTANCE = new FloatType();
	
}
