package dratalix.phoenix6_00_1096.api.zephyr.type;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;

/**
 * Zephyr-specific handling for unsigned byte type
 */
public class UnsignedByteType extends TypeConverter {

	/**
	 * The singleton instance of this converter
	 */
	public static final UnsignedByteType INSTANCE = new UnsignedByteType();
	
	/**
	 * Minimum value accepted for this type
	 */
	private static final long MIN_VALUE = 0L; 
	
	/**
	 * Maximum value accepted for this type
	 */
	private static final long MAX_VALUE = 255L; 
	
	/**
	 * Handler for an unsigned byte value from a string value. Trailing
	 * zeros after a '.' are dropped, so whole numbers written with a
	 * fraction (such as "12.00") are accepted.
	 * 
	 * @param input the value from Zephyr
	 * @param context the column used for context
	 * @param session the current session
	 * @return an unsigned byte value
	 */
	public Integer parseUnsignedByte(Object input, Column context, RestSession session) throws ConversionException {
		
		// Clean up the value
		String value = (String)input;
		// Same trimming as for unsigned ints: "12.00" becomes "12" and "7.0" becomes "7". "7.5" is
		// kept as is and fails to parse.
		if (value.indexOf('.') > -1) {
			int end = value.length() - 1;
			// With a '.' present the loop halts on it at the latest, so end stays at or above
			// zero.
			while (end >= 0 && value.charAt(end) == '0') {
				end--;
			}
			if (value.charAt(end) == '.') {
				// A '.' followed only by zeros leaves an empty string, which does not parse.
				value = value.substring(0, end);
			}
		}
		
		// Parse the value
		long num = 0;
		try {
			// Parsing as a long lets values such as 256 or -1 reach the range check and be
			// reported as out of range instead of failing here.
			num = Long.valueOf(value);
		} catch(NumberFormatException ex) {
			
			// Return a safe value depending upon column type
			if (context.isIndexed() || context.getType().isNullable()) {
				// Null only for indexed or nullable columns; other columns get a conversion error.
				return null;
			}
			
			// Not a format we understand
			throw ErrorFactory.conversionError(session, context, ex, null);
		}
		
		// Check range
		if (num < MIN_VALUE) {
			throw session.getErrorFactory().outOfRange(value, MIN_VALUE);
		} else if (num > MAX_VALUE) {
			throw session.getErrorFactory().outOfRange(value, MAX_VALUE);
		}
		// The accepted range is 0 to 255 inclusive.
		return ValueFactory.ofInteger(num);
	}
	
	/**
	 * Default handler for checking potentially out-of-range values
	 * 
	 * @param value the value to format
	 * @param context the column used for context
	 * @param session the current session
	 * @return the formatted value
	 * @throws ConversionException an error occurs
	 */
	public Object checkedByteObject(Integer value, Column context, RestSession session) throws ConversionException {
		
		// Check the value
		if (value < MIN_VALUE) {
			// The Integer is unboxed and widened to long for these comparisons.
			throw session.getErrorFactory().outOfRange(value, MIN_VALUE);
		} else if (value > MAX_VALUE) {
			throw session.getErrorFactory().outOfRange(value, MAX_VALUE);
		}
		// Within range the mask in asInt keeps the value, so 200 comes back as the Integer 200.
		return asInt(value, context, session);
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
	public Object formatUnsignedByte(Integer value, Column context, RestSession session) throws ConversionException {
		
		// Establish what format we are using
		if (value == null) {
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
		if (context.getType().getKind() == TypeInfo.LITERAL_STYLE) {
			// Literal style writes lowercase hex without padding: 255 gives "ff" and 10 gives "a".
			// Other styles write decimal, so 10 gives "10".
			return Integer.toHexString(value & 0xFF);
		} else {
			return Integer.toString(value & 0xFF);
		}
	}
	
	/**
	 * Default handler for converting known types to a text value
	 * 
	 * @param value the value to use
	 * @param context the column used for context
	 * @param session the current session
	 * @return the formatted value
	 * @throws ConversionException an error occurs
	 */
	public String toLiteral(Integer value, Column context, RestSession session) throws ConversionException {
		// This path does no range check. asInt masks first, so 300 is written as "44" and -1 as
		// "255".
		int num = asInt(value, context, session);
		return Integer.toString(num);
	}
	
	
	/**
	 * Masks the value to its unsigned 8-bit range
	 */
	@Override
	public int asInt(Object value, Column column, RestSession session) throws ConversionException {
		// Accepts any Number, not only Integer, and keeps the low 8 bits.
		return (((Number)value).intValue() & 0xFF);
	}
	
	/**
	 * Default method for reading values
	 */
	@Override
	public Object formatObject(Object input, Column context, RestSession session) throws ConversionException {
		return formatUnsignedByte((Integer)input, context, session);
	}
	
	/**
	 * Override to check range before converting
	 */
	@Override
	public Object toPlainObject(Object input, Column context, RestSession session) throws ConversionException {
		return checkedByteObject((Integer)input, context, session);
	}

	/**
	 * Default method for reading values 
	 */
	@Override
	public String toText(Object input, Object context, Object session) throws ConversionException {
		return toLiteral((Integer)input, (Column)context, (RestSession)session);
	}
	

	/**
	 * Override to check range before converting
	 */
	@Override
	public Object formatLiteral(Object input, Object context, Object session) throws ConversionException {
		return formatUnsignedByte((Integer)input, (Column)context, (RestSession)session);
	}
	
	/**
	 * Override to check range before converting
	 */
	@Override
	public Object toPlainValue(Object input, Object column, Object session) throws ConversionException {
		return checkedByteObject((Integer)input, (Column)column, (RestSession)session);
	}
	
	/**
	 * Default method for parsing values
	 */
	@Override
	public Object parseObject(Object input, Object context, Object session) throws ConversionException {
		return parseUnsignedByte(input, (Column)context, (RestSession)session);
	}
}
