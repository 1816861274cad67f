/*
 * Converts a data element to binary data using one stateless shared instance. Character types are
 * read as hex text, optionally wrapped as X'...' or binary'...'; a boolean maps to the fixed
 * BinaryValue.TRUE or BinaryValue.FALSE; binary-like types pass through unchanged; the other
 * listed types are logged as illegal and give null. A result longer than a nonzero length limit is
 * then handled by the session's binarytruncationmethod setting, and the outcome is traced at
 * FINEST before being returned.
 */
package dratalix.phoenix6_00_1096.convert;

import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.TypedValue;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.type.BinaryData;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.type.HexConstants;
import dratalix.phoenix6_00_1096.api.type.HexValue;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.sql.types.BinaryValue;

/**
 * Converts values to binary data.
 */
public class BinaryConverter extends AbstractValueConverter
{
	private static final BinaryConverter INSTANCE = new BinaryConverter();

	private BinaryConverter()
	{
	}

	/** Get this singleton. */
	public static BinaryConverter getInstance()
	{
		return INSTANCE;
	}


	/**
	 * Converting a value to a binary value.
	 * 
	 * @param length
	 *            maximum length of the result, 0 for no limit
	 * @return the binary value, or null if the value cannot be converted
	 */
	public BinaryData convertToBinary(RestSession session, ColumnMetadata metaData, DataElement fromDGV, long length, int scale)
	{
		DataType2 fromType = fromDGV.getType();
		TypedValue<?> typedValue = (TypedValue<?>) fromDGV;
		BinaryData toBinary = null;
		switch (fromType)
		{
		case Char:
		case LongVarChar:
		case NVarChar:
		case VarChar:
		case VarCharIgnoreCase:
		case Clob:
			{
				boolean isHex = true;
				// A column pattern that does not match makes extractGroup return null, and the
				// result is then null with nothing logged.
				CharSequence source = extractGroup(metaData, typedValue);
				if (source != null)
				{
					// Remove leading and trailing delimiters
					if (hasTypedPrefix(source, "X"))
					{
						// hasTypedPrefix has already checked for a quote after the prefix and at
						// the end, so for X'0A1B' this keeps only 0A1B. Clearing isHex sends the
						// text to HexConstants.parseHex instead of HexValue.parse.
						source = source.subSequence(2, source.length() - 1);
						isHex = false;
					}
					else if (hasTypedPrefix(source, "binary"))
					{
						// 7 skips the six letters of binary plus its opening quote; the text stays
						// flagged for HexValue.parse.
						source = source.subSequence(7, source.length() - 1);
					}
					// Any parse failure is only logged, so unreadable text yields null rather than
					// an exception.
					try
					{
						toBinary = ValueFactory.createBinary(isHex ? HexValue.parse(source) : HexConstants.parseHex(source));
					}
					catch (Exception pe)
					{
						logIllegalConversion(metaData, fromType, DataType2.VarBinary, typedValue.getData());
					}
				}
			}
			break;
		case Boolean:
			toBinary = (((Boolean) typedValue.getData()).booleanValue() ? BinaryValue.TRUE : BinaryValue.FALSE);
			break;

		case VarBinary:
		case LongVarBinary:
		case Binary:
		case Bit:
		case Blob:
		case GUID:
			// The stored data is already binary and is handed back as the same object.
			toBinary = (BinaryData) typedValue.getData();
			break;

		case TinyInt:
		case SmallInt:
		case Integer:
		case BigInt:
		case Decimal:
		case Numeric:
		case Real:
		case Double:
		case Float:
		case Position:
		case Date:
		case Time:
		case TimeWithTimeZone:
		case Timestamp:
		case TimestampWithTimeZone:
		case Row:
		case UDT:
		case Tuple:
		case Set:
		case List:
		case Map:
		case IntervalYear:
		case IntervalMonth:
		case IntervalYearToMonth:
		case IntervalDay:
		case IntervalHour:
		case IntervalMinute:
		case IntervalSecond:
		case IntervalDayToHour:
		case IntervalDayToMinute:
		case IntervalDayToSecond:
		case IntervalHourToMinute:
		case IntervalHourToSecond:
		case IntervalMinuteToSecond:
			// These types are only logged; toBinary stays null.
			logIllegalConversion(metaData, fromType, DataType2.VarBinary, typedValue.getData());
			break;
		// Types not listed above give null without any log entry.
		default:
			break;
		}
		// See if HexData value needs to be truncated or exception thrown
		if ((toBinary != null) && (length != 0) && (toBinary.length() > length))
		{
			// A length of 0 means no limit. Setting 1 logs and drops the value, setting 2 logs and
			// throws, and any other setting keeps the overlong value.
			switch (session.getConfigProperties().getInteger("binarytruncationmethod"))
			{
			case 1:
				logDataTruncation(metaData, fromType, DataType2.VarBinary, typedValue.getData(), true);
				toBinary = null;
				break;
			case 2:
				logDataTruncation(metaData, fromType, DataType2.VarBinary, typedValue.getData(), false);
				// Error 9958 carries the actual length and the allowed length, in that order.
				throw (ErrorFactory.createException(9958, new Object[] { Long.valueOf(toBinary.length()), Long.valueOf(length) }));
			default:
				break;
			}
		}
		// session.logger is read without a null check, so every session passed in must carry a
		// logger.
		TraceLogger2 logger = session.logger;
		if (logger.isFinestLoggable())
		{
			traceConversion(logger, fromType, typedValue, fromDGV, toBinary == null ? null : HexConstants.toHexString(toBinary), "PxBinary");
		}
		return (toBinary);
	}


	@Override
	public Object convert(RestSession session, ColumnMetadata metaData, DataElement fromDGV, long length, int scale)
	{
		return convertToBinary(session, metaData, fromDGV, length, scale);
	}
}
