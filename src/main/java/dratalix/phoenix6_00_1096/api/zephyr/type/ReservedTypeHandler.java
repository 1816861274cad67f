package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter that uses the string handling unchanged.
 */
public class ReservedTypeHandler extends StringType {

	/**
	 * The singleton instance of this converter
	 */
	public static final ReservedTypeHandler INSTANCE5 = new ReservedTypeHandler();
	
}
