package dratalix.phoenix6_00_1096.api.zephyr.type;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.RestSession;

/**
 * Converts between text and Integer values for 16-bit columns: the int handling, with an
 * out-of-range error outside -32768..32767.
 */
public class ShortType extends IntType {

	/**
	 * The singleton instance of this converter
	 */
	public static final ShortType INSTANCE = new ShortType();

	@Override
	public Integer parse(Object stringValue, Column column, RestSession mf) throws ConversionException {
		Integer value = super.parse(stringValue, column, mf);
		if (value != null && value.intValue() < Short.MIN_VALUE) {
			throw mf.getErrorFactory().outOfRange(stringValue, Long.valueOf(Short.MIN_VALUE));
		}
		if (value != null && value.intValue() > Short.MAX_VALUE) {
			throw mf.getErrorFactory().outOfRange(stringValue, Long.valueOf(Short.MAX_VALUE));
		}
		return value;
	}
}
