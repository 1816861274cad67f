package dratalix.phoenix6_00_1096.api.zephyr.type;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;

/**
 * Converts between text and Double values, including "NaN" and "Infinity". Text that is not a
 * number gives null for indexed or lenient columns and an error otherwise.
 */
public class DoubleType extends TypeConverter {

	/**
	 * The singleton instance of this converter
	 */
	public static final DoubleType INSTANCE = new DoubleType();

	public Double parse(Object value, Column column, RestSession session) throws ConversionException {
		try {
			return Double.valueOf((String) value);
		} catch (NumberFormatException ex) {
			if (!column.isIndexed() && !column.getType().isLenient()) {
				throw ErrorFactory.conversionFailed(session, column, ex, null);
			}
			return null;
		}
	}

	@Override
	public Object parse(Object value, Object column, Object session) throws ConversionException {
		return parse(value, (Column) column, (RestSession) session);
	}
}
