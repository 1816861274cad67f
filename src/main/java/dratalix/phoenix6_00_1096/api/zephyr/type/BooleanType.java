package dratalix.phoenix6_00_1096.api.zephyr.type;

import dratalix.phoenix6_00_1096.api.ConversionException;

/**
 * Converts between text and Boolean values. Only "true", in any case, parses to true; values are
 * written as true and false.
 */
public class BooleanType extends TypeConverter {

	/**
	 * The singleton instance of this converter
	 */
	public static final BooleanType INSTANCE = new BooleanType();

	@Override
	public Object parse(Object value, Object column, Object session) throws ConversionException {
		return value == null ? null : Boolean.valueOf(((String) value).trim());
	}
}
