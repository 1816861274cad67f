package dratalix.phoenix6_00_1096.api.zephyr.type;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.api.type.ValueFormatter;

/**
 * Zephyr-specific handling for unsigned integer type
 */
public class UnsignedIntType extends TypeConverter {

	/**
	 * The singleton instance of this converter
	 */
	public static final UnsignedIntType INSTANCE = new UnsignedIntType();
	
	/**
	 * Minimum value accepted for this type
	 */
	private static final long MIN_VALUE = 0L; 
	
	/**
	 * Maximum value accepted for this type
	 */
	private static final long MAX_VALUE = 0xFFFFFFFFL; 
	
	/**
	 * Handler for an unsigned integer value from a string value. Trailing
	 * zeros after a '.' are dropped, so whole numbers written with a
	 * fraction (such as "1234.00") are accepted.
	 * 
	 * @param input the value from Zephyr
	 * @param context the column used for context
	 * @param session the current session
	 * @return an unsigned integer value
	 */
	public Long parseUnsignedInt(Object input, Column context, RestSession session) throws ConversionException {
		
		// Clean up the value
		String value = (String)input;
		// Only text containing a '.' is trimmed. Trailing zeros are removed, and the '.' is cut
		// too if it is then last: "1234.00" becomes "1234" and "0.0" becomes "0". "12.50" keeps
		// its fraction and fails to parse below.
		if (value.indexOf('.') > -1) {
			int end = value.length() - 1;
			// The loop cannot go below zero: a '.' exists, so it stops on that character at the
			// latest.
			while (end >= 0 && value.charAt(end) == '0') {
				end--;
			}
			if (value.charAt(end) == '.') {
				// A '.' followed only by zeros, such as ".00", leaves an empty string, which does
				// not parse.
				value = value.substring(0, end);
			}
		}
		
		// Parse the value
		long num = 0;
		try {
			// Long.valueOf accepts a leading sign, so "-5" reaches the range check. Text beyond
			// the long range, such as twenty nines, fails here and is treated as unreadable rather
			// than out of range.
			num = Long.valueOf(value);
		} catch(NumberFormatException ex) {
			
			// Return a safe value depending upon column type
			if (context.isIndexed() || context.getType().isNullable()) {
				// Unparseable text becomes null only for indexed or nullable columns; any other
				// column gets a conversion error.
				return null;
			}
			
			// Not a format we understand
			throw ErrorFactory.conversionError(session, context, ex, null);
		}
		
		// Check range
		if (num < MIN_VALUE) {
			// The cleaned text, not the raw input, is what gets reported.
			throw session.getErrorFactory().outOfRange(value, MIN_VALUE);
		} else if (num > MAX_VALUE) {
			throw session.getErrorFactory().outOfRange(value, MAX_VALUE);
		}
		// Both bounds are inclusive, so 0 and 4294967295 are accepted.
		return ValueFactory.ofLong(num);
	}

	/**
	 * Default handler for formatting potentially out-of-range values
	 * 
	 * @param value the value to format
	 * @param context the column used for context
	 * @param session the current session
	 * @return the formatted value
	 * @throws ConversionException an error occurs
	 */
	public String formatUnsignedInt(Long value, Column context, RestSession session) throws ConversionException {
		
		// Check the value
		if (value < MIN_VALUE) {
			throw session.getErrorFactory().outOfRange(value, MIN_VALUE);
		} else if (value > MAX_VALUE) {
			throw session.getErrorFactory().outOfRange(value, MAX_VALUE);
		}
		// After the range check the mask in asLong changes nothing, so 4294967295 is written as
		// "4294967295".
		long num = asLong(value, context, session);
		return Long.toString(num);
	}
	
	
	/**
	 * Format a value in the style of the column type. Null values are
	 * written as "null" or an empty string depending upon that style;
	 * other values are range checked and returned as a string
	 * 
	 * @param value the value to format
	 * @param context the column used for context
	 * @param session the current session
	 * @return the formatted value
	 * @throws ConversionException an error occurs
	 */
	public Object formatValue(Long value, Column context, RestSession session) throws ConversionException {
		
		// Establish what format we are using
		if (value == null) {
			// A null value returns early: "null" or "" for these three styles, null otherwise.
			if (context.getType().getKind() == TypeInfo.LITERAL_STYLE ||
					context.getType().getKind() == TypeInfo.ALT_STYLE) {
				return "null";
			}
			else if (context.getType().getKind() == TypeInfo.EMPTY_STYLE) {
				return "";
			}
			return null;
		}
		
		// Check the value
		if (value < MIN_VALUE) {
			throw session.getErrorFactory().outOfRange(value, MIN_VALUE);
		} else if (value > MAX_VALUE) {
			throw session.getErrorFactory().outOfRange(value, MAX_VALUE);
		}
		
		// Ok, value is within range
		return Long.toString(value);
	}
	
	/** 
	 * Default handler for converting known types to a string value
	 * 
	 * @param value the value to use
	 * @param session the current session
	 * @param context the column used for context
	 * @return the formatted value
	 * @throws ConversionException an error occurs
	 */
	public String toLiteral(Long value, Column context, RestSession session) throws ConversionException {
		// This path does no range check, unlike formatLiteral and toPlainValue.
		return ValueFormatter.format(value);
	}
	
	
	/**
	 * Masks the value to its unsigned 32-bit range
	 */
	@Override
	public long asLong(Object value, Column column, RestSession session) throws ConversionException {
		// Keeps the low 32 bits, so -1 becomes 4294967295 and 4294967296 becomes 0.
		long asUnsigned = (Long)value & 0xFFFFFFFFL;
		return asUnsigned;
	}
	
	/**
	 * Default method for reading values
	 */
	@Override
	public Object formatObject(Object input, Column context, RestSession session) throws ConversionException {
		return formatValue((Long)input, context, session);
	}
	
	/**
	 * Override to check range before converting
	 */
	@Override
	public Object toPlainObject(Object input, Column context, RestSession session) throws ConversionException {
		return formatUnsignedInt((Long)input, context, session);
	}
	

	/**
	 * Default method for reading values
	 */
	@Override
	public String toText(Object input, Object context, Object session) throws ConversionException {
		return toLiteral((Long)input, (Column)context, (RestSession)session);
	}
	

	/**
	 * Default method for parsing values
	 */
	@Override
	public Object parseObject(Object input, Object context, Object session) throws ConversionException {
		return parseUnsignedInt(input, (Column)context, (RestSession)session);
	}
	/**
	 * Override to check range before converting
	 */
	@Override
	public Object formatLiteral(Object input, Object context, Object session) throws ConversionException {
		return formatValue((Long)input, (Column)context, (RestSession)session);
	}

	/**
	 * Override to check range before converting
	 */
	@Override
	public Object toPlainValue(Object input, Object context, Object session) throws ConversionException {
		return formatUnsignedInt((Long)input, (Column)context, (RestSession)session);
	}
}
