package dratalix.phoenix6_00_1096.api.zephyr.type;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.type.BinaryData;
import dratalix.phoenix6_00_1096.api.type.CharUtils;
import dratalix.phoenix6_00_1096.api.type.HexConstants;
import dratalix.phoenix6_00_1096.api.type.HexValue;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.api.type.ValueFormatter;

/**
 * Default type converter for binary values.
 */
public class BinaryType extends TypeConverter {

	/**
	 * The singleton instance of this converter
	 */
	public static final BinaryType INSTANCE = new BinaryType();
	
	/** 
	 * Default handler for converting encoded text to a binary type
	 * 
	 * @param input the value to use
	 * @param context the column used for context
	 * @param session the current session
	 * @return the binary value
	 * @throws ConversionException an error occurs
	 */
	public BinaryData parseBinary(Object input, Column context, RestSession session) throws ConversionException {
		// The whole input is decoded, from index 0 to its length.
		char[] chars = CharUtils.toCharValue((CharSequence)input);
		byte[] data = HexValue.decode(chars, 0, null, 0, chars.length);
		return ValueFactory.ofBinary(data);
	}
	
	/**
	 * Default handler for converting a binary value to encoded text
	 * 
	 * @param value the value to use
	 * @param context the column used for context
	 * @param session the current session
	 * @return the formatted value
	 */
	public Object toStringValue(BinaryData value, Column context, RestSession session) throws ConversionException {
		
		// Get the byte value
		byte[] data = value.getBytes();
		char[] hex = HexValue.encode(data, 0, null, 0, data.length);
		return new String(hex);
	}
	
	/** 
	 * Default handler for converting known types to a binary value
	 * 
	 * @param value the value to use
	 * @param context the column used for context
	 * @param session the current session
	 * @return the formatted value
	 * @throws ConversionException an error occurs
	 */
	public String formatBinary(BinaryData value, Column context, RestSession session) throws ConversionException {
		
		// Check for null values
		if (value == null) {
			// Null is written as "null" in every style.
			return "null";
		}
		
		// Get the byte array
		byte[] data = value.getBytes();
		
		// See if we have an alternative encoding
		char[] hex = null;
		if (context.getType().getKind() == TypeInfo.LITERAL_STYLE) {
			// Two hex characters per byte, plus 'X' and two quotes, so 3 bytes give 9 characters.
			hex = new char[data.length * 2 + 3];
			int pos = 0;
			hex[pos++] = 'X';
			hex[pos++] = '\'';
			hex[hex.length - 1] = '\'';
			// Hex fills indexes 2 to 2n+1, which ends just before the closing quote at length - 1.
			HexConstants.encodeHex(data, 0, hex, 2, data.length);
			return new String(hex);
		} else if (context.getType().getKind() == TypeInfo.ALT_STYLE) {
			// The byte count is rounded up to a multiple of 3, giving 4 characters per 3 bytes.
			// Another 8 are added for the 7-character "binary'" prefix and the closing quote. For
			// example, 4 bytes give 6 / 3 * 4 + 8 = 16 characters.
			hex = new char[(data.length + (data.length % 3 == 1 ? 2 : 0) + (data.length % 3 == 2 ? 1 : 0)) / 3 * 4 + 8];
			hex[0] = 'b';
			hex[1] = 'i';
			hex[2] = 'n';
			hex[3] = 'a';
			hex[4] = 'r';
			hex[5] = 'y';
			hex[6] = '\'';
			hex[hex.length - 1] = '\'';
			// Encoding starts at index 7, right after the prefix.
			HexValue.encode(data, 0, hex, 7, data.length);
			return new String(hex);
		} else {
			// Other styles return the plain encoded text, with no prefix or quotes.
			hex = HexValue.encode(data, 0, null, 0, data.length);
		}
		return new String(hex);
	}
	
	/**
	 * Default handler for converting known types to a binary type per 
	 * their conversion requirements
	 * 
	 * @param value the value to use
	 * @param context the column used for context
	 * @param session the current session
	 * @return the formatted value
	 */
	public String toLiteral(BinaryData value, Column context, RestSession session) throws ConversionException {
		return ValueFormatter.format(value, 64);
	}
	
	/**
	 * Default method for reading values
	 */
	@Override
	public Object formatObject(Object input, Column context, RestSession session) throws ConversionException {
		return formatBinary((BinaryData)input, context, session);
	}

	/**
	 * Default method for reading values
	 */
	@Override
	public Object toPlainObject(Object input, Column context, RestSession session) throws ConversionException {
		return toStringValue((BinaryData)input, context, session);
	}
	
	/**
	 * Default method for reading values
	 */
	@Override
	public String toText(Object input, Object context, Object session) throws ConversionException {
		return toLiteral((BinaryData)input, (Column)context, (RestSession)session);
	}
	
	/**
	 * Default method for reading values
	 */
	@Override
	public Object formatLiteral(Object input, Object column, Object session) throws ConversionException {
		return formatBinary((BinaryData)input, (Column)column, (RestSession)session);
	}


	/**
	 * Default method for reading values
	 */
	@Override
	public Object toPlainValue(Object input, Object column, Object session) throws ConversionException {
		return toStringValue((BinaryData)input, (Column)column, (RestSession)session);
	}
	

	/**
	 * Default method for parsing values
	 */
	@Override
	public Object parseObject(Object input, Object context, Object session) throws ConversionException {
		return parseBinary(input, (Column)context, (RestSession)session);
	}
}
