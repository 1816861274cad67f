package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter that uses the string handling unchanged.
 */
public class EmptyTypeHandler extends StringType {

	/**
	 * The singleton instance of this converter
	 */
	public static final EmptyTypeHandler INSTANCE4 = new EmptyTypeHandler();
	
}
