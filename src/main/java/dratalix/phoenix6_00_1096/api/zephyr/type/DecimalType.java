package dratalix.phoenix6_00_1096.api.zephyr.type;

import java.math.BigDecimal;
import java.math.RoundingMode;
import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.api.type.ValueFormatter;

/**
 * Zephyr-specific handling for a decimal value
 */
public class DecimalType extends TypeConverter {

	/**
	 * The singleton instance of this converter
	 */
	public static final DecimalType INSTANCE = new DecimalType();
	
	/**
	 * Handler for a decimal value from a string value. This keeps only the
	 * digits and the first '.', and makes the value negative when the text
	 * contains a '-' anywhere. The result is rounded to the column scale.
	 * 
	 * @param input the value from Zephyr
	 * @param context the column used for context
	 * @param session the current session
	 * @return a decimal value
	 */
	public BigDecimal parseDecimal(Object input, Column context, RestSession session) throws ConversionException {
		
		// Clean up the value; only the first '.' is kept
		int period = '.';
		String value = (String)input;
		// The output never outgrows the input. Each character adds at most one, and the '-'
		// written first takes the place of a '-' that the loop skips.
		char[] digits = new char[value.length()];
		int pos = 0;
		// A '-' anywhere makes the result negative, so "1,234.50-" becomes "-1234.50".
		if (value.indexOf('-') > -1) {
			digits[pos++] = '-';
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// After the first '.', period is set to -1, which no char can equal. Later dots are
			// then dropped and their digits joined, so "1.2.3" becomes "1.23".
			if (c == period) {
				digits[pos++] = '.';
				period = -1;
			} else if (c >= '0' && c <= '9') {
				// Everything except digits, '-' and the first '.' is dropped, including commas,
				// spaces and exponent letters.
				digits[pos++] = c;
			}
		}
		
		// Parse the value
		BigDecimal dec = null;
		try {
			// Text with no digits, such as "", "-" or ".", leaves nothing parseable and throws
			// here.
			dec = new BigDecimal(digits, 0, pos);
		} catch(NumberFormatException ex) {
			
			// Return a safe value depending upon column type
			if (context.isIndexed() || context.getType().isNullable()) {
				// Null only for indexed or nullable columns; other columns get a conversion error.
				return null;
			}
			
			// Not a format we understand
			throw ErrorFactory.conversionError(session, context, ex, null);
		}
		
		// Check scale
		int scale = context.getScale();
		// The scale is only ever reduced, never padded: with scale 2, "1.5" stays 1.5.
		if (dec.scale() > scale) {
			// HALF_DOWN rounds an exact tie toward zero. With scale 2, 1.005 becomes 1.00 and
			// 1.006 becomes 1.01.
			dec = dec.setScale(scale, RoundingMode.HALF_DOWN);
		}
		return ValueFactory.ofDecimal(dec);
	}
	
	/** 
	 * Default handler for converting known types to a plain decimal string
	 * 
	 * @param value the value to use
	 * @param context the column used for context
	 * @param session the current session
	 * @return the formatted value
	 * @throws ConversionException an error occurs
	 */
	public String formatPlain(BigDecimal value, Column context, RestSession session) throws ConversionException {
		BigDecimal dec = asDecimal(value, context, session);
		// toPlainString never uses exponent notation, so 1E+3 is written as "1000".
		return dec.toPlainString();
	}
	
	/**
	 * Default handler for converting known types to a decimal value
	 * 
	 * @param value the value to use
	 * @param context the column used for context
	 * @param session the current session
	 * @return the formatted value
	 * @throws ConversionException an error occurs
	 */
	public String formatDecimalLiteral(BigDecimal value, Column context, RestSession session) throws ConversionException {
		int kind = context.getType().getKind();
		if (kind == TypeInfo.LITERAL_STYLE) {
			// Literal style adds an 'm' suffix, so 12.5 is written as "12.5m". Null is written as
			// "null".
			return value == null ? "null" : (value.toPlainString() + 'm');
		}
		else if (value == null && kind == TypeInfo.ALT_STYLE) {
			// Alt style writes null as "null" with no suffix.
			return "null";
		}
		return value == null ? null : value.toPlainString();
	}

	/** 
	 * Default handler for converting known types to a string value formatted per 
	 * their type
	 * 
	 * @param value the value to use
	 * @param session the current session
	 * @param context the column used for context
	 * @return the formatted value
	 * @throws ConversionException an error occurs
	 */
	public String toLiteral(BigDecimal value, Column context, RestSession session) throws ConversionException {
		return ValueFormatter.format(value);
	}
	
	
	/**
	 * Default method for reading values
	 */
	@Override
	public Object formatObject(Object input, Column context, RestSession session) throws ConversionException {
		return formatDecimalLiteral((BigDecimal)input, context, session);
	}

	/**
	 * Default method for reading values
	 */
	@Override
	public Object toPlainObject(Object input, Column column, RestSession session) throws ConversionException {
		return formatPlain((BigDecimal)input, column, session);
	}
	
	/**
	 * Default method for reading values
	 */
	@Override
	public String toText(Object input, Object context, Object session) throws ConversionException {
		return toLiteral((BigDecimal)input, (Column)context, (RestSession)session);
	}
	

	/**
	 * Default method for reading values
	 */
	@Override
	public Object formatLiteral(Object input, Object column, Object session) throws ConversionException {
		return formatDecimalLiteral((BigDecimal)input, (Column)column, (RestSession)session);
	}


	/**
	 * Default method for reading values
	 */
	@Override
	public Object toPlainValue(Object input, Object column, Object session) throws ConversionException {
		return formatPlain((BigDecimal)input, (Column)column, (RestSession)session);
	}
	

	/**
	 * Default method for parsing values
	 */
	@Override
	public Object parseObject(Object input, Object context, Object session) throws ConversionException {
		return parseDecimal(input, (Column)context, (RestSession)session);
	}
}
