package dratalix.phoenix6_00_1096.api.zephyr.type;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.RestSession;

/**
 * Converts between bit text and Boolean values: "1" and "true" (any case) parse to true, and
 * values are written as 1 and 0.
 */
public class BooleanBitType extends BooleanType {

	/**
	 * The singleton instance of this converter
	 */
	public static final BooleanBitType INSTANCE = new BooleanBitType();

	@Override
	public Object parse(Object value, Object column, Object session) throws ConversionException {
		return value == null ? null : ((String) value).trim().equals("1") || (Boolean) super.parse(value, column, session);
	}

	@Override
	public Object formatValue(Object value, Column column, RestSession session) throws ConversionException {
		return ((Boolean) value) ? "1" : "0";
	}
}
