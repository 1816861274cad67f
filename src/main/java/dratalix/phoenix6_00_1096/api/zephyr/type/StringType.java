package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter of CHAR columns, and base of the VARCHAR converters: the string handling of
 * {@link StringConverter} unchanged. A column type built on {@link #INSTANCE} takes its enumerated
 * values from the definition.
 */
public class StringType extends StringConverter {

	/**
	 * The singleton instance of this converter
	 */
	public static final StringType INSTANCE = new StringType();
	
}
