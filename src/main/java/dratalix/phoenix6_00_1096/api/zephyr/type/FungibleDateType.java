package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter of FUNGIBLEDATE columns: the date handling unchanged.
 */
public class FungibleDateType extends DateType {

	/**
	 * The singleton instance of this converter
	 */
	public static final FungibleDateType INSTANCE = new FungibleDateType();
	
}
