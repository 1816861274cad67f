/*
 * Converts a data element to a Boolean using one stateless shared instance, mapping only
 * recognised true and false forms and returning null for everything else. Text accepts TRUE/FALSE,
 * T/F or 1/0 in any case and with surrounding spaces; numbers must equal exactly 1 or 0; binary
 * data must be a single byte holding 1 or 0. Out-of-range numbers, oversized binary data and the
 * listed temporal, interval and composite types are logged at FINE, and null is returned. Most
 * paths end with a FINEST trace; convert delegates here.
 */
package dratalix.phoenix6_00_1096.convert;

import java.math.BigDecimal;

import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.TypedValue;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.type.BinaryData;
import dratalix.phoenix6_00_1096.api.type.DataType2;

/**
 * Converts values to Boolean.
 */
public class BooleanConverter extends AbstractValueConverter
{
	private static final BooleanConverter INSTANCE = new BooleanConverter();

	private BooleanConverter()
	{
	}

	/** Get this singleton. */
	public static BooleanConverter getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Convert a value to a boolean.
	 * 
	 * @return the Boolean value, or null if the value cannot be converted
	 */
	public Boolean convertToBoolean(RestSession session, ColumnMetadata metaData, DataElement fromDGV, long length, int scale)
	{
		DataType2 fromType = fromDGV.getType();
		TypedValue<?> typedValue = (TypedValue<?>) fromDGV;
		Boolean toBoolean = null;
		switch (fromType)
		{
		case Boolean:
			toBoolean = (Boolean) typedValue.getData();
			break;

		case Position:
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
		case GUID:
			logIllegalConversion(metaData, fromType, DataType2.Boolean, typedValue.getData());
			break;

		case Clob:
		case Char:
		case LongVarChar:
		case NVarChar:
		case VarChar:
		case VarCharIgnoreCase:
			{
				// extractGroup may return null when a column pattern does not match; such input,
				// like unrecognised text, falls through with null and no log.
				String source = extractGroup(metaData, typedValue);
				if (source != null)
				{
					// Trimming and upper-casing make " t " match "T", which gives TRUE.
					source = source.trim().toUpperCase();
					if (source.equals("TRUE"))
					{
						// The text branches return here directly, so a successful text conversion
						// skips the FINEST trace at the end.
						return Boolean.TRUE;
					}
					else if (source.equals("FALSE"))
					{
						return Boolean.FALSE;
					}
					else if (source.equals("T"))
					{
						return Boolean.TRUE;
					}
					else if (source.equals("F"))
					{
						return Boolean.FALSE;
					}
					else if (source.equals("1"))
					{
						return Boolean.TRUE;
					}
					else if (source.equals("0"))
					{
						return Boolean.FALSE;
					}
				}
			}
			break;
		case Decimal:
		case Numeric:
			{
				BigDecimal data = (BigDecimal) typedValue.getData();
				// BigDecimal.equals also compares scale, so 1.0 (scale 1) matches neither ONE nor
				// ZERO and is logged as out of range.
				if (data.equals(BigDecimal.ONE))
				{
					toBoolean = Boolean.TRUE;
				}
				else if (data.equals(BigDecimal.ZERO))
				{
					toBoolean = Boolean.FALSE;
				}
				else
				{
					logValueOutOfRange(metaData, fromType, DataType2.Boolean, typedValue.getData());
				}
			}
			break;
		case SmallInt:
		case Integer:
			{
				// SmallInt data is cast to Integer here just like Integer data, so it must be
				// stored as an Integer.
				int data = (Integer) typedValue.getData();
				if (data == 1)
				{
					toBoolean = Boolean.TRUE;
				}
				else if (data == 0)
				{
					toBoolean = Boolean.FALSE;
				}
				else
				{
					logValueOutOfRange(metaData, fromType, DataType2.Boolean, typedValue.getData());
				}
			}
			break;
		case TinyInt:
			{
				// TinyInt data is also expected to be stored as an Integer.
				int data = (Integer) typedValue.getData();
				if (data == 1)
				{
					toBoolean = Boolean.TRUE;
				}
				else if (data == 0)
				{
					toBoolean = Boolean.FALSE;
				}
				else
				{
					logValueOutOfRange(metaData, fromType, DataType2.Boolean, typedValue.getData());
				}
			}
			break;
		case BigInt:
			{
				long data = (Long) typedValue.getData();
				if (data == 1L)
				{
					toBoolean = Boolean.TRUE;
				}
				else if (data == 0L)
				{
					toBoolean = Boolean.FALSE;
				}
				else
				{
					logValueOutOfRange(metaData, fromType, DataType2.Boolean, typedValue.getData());
				}
			}
			break;
		case Real:
		case Double:
		case Float:
			{
				// Real, Double and Float data must all be stored as a Double for this cast to
				// succeed.
				double data = (Double) typedValue.getData();
				if (data == 1.0)
				{
					toBoolean = Boolean.TRUE;
				}
				else if (data == 0.0)
				{
					toBoolean = Boolean.FALSE;
				}
				else
				{
					logValueOutOfRange(metaData, fromType, DataType2.Boolean, typedValue.getData());
				}
			}
			break;
		case VarBinary:
		case LongVarBinary:
		case Binary:
		case Bit:
		case Blob:
			{

				// More than one byte is logged as a truncation, but the result is still null. A
				// single byte must be exactly 1 or 0. An empty array, or any other single byte, is
				// logged as out of range.
				byte[] data = ((BinaryData) typedValue.getData()).getBytes();
				if (data.length > 1)
				{
					logDataTruncation(metaData, fromType, DataType2.Boolean, typedValue.getData(), false);
				}
				else if (data.length == 1 && data[0] == 1)
				{
					toBoolean = Boolean.TRUE;
				}
				else if (data.length == 1 && data[0] == 0)
				{
					toBoolean = Boolean.FALSE;
				}
				else
				{
					logValueOutOfRange(metaData, fromType, DataType2.Boolean, typedValue.getData());
				}
				break;
			}
		// Types not listed above give null without any log entry.
		default:
			break;
		}
		// session.logger is read without a null check.
		TraceLogger2 logger = session.logger;
		if (logger.isFinestLoggable())
		{
			traceConversion(logger, fromType, typedValue, fromDGV, toBoolean == null ? null : toBoolean.toString(), "PxBoolean");
		}
		return (toBoolean);
	}

	@Override
	public Object convert(RestSession session, ColumnMetadata metaData, DataElement fromDGV, long length, int scale)
	{
		return convertToBoolean(session, metaData, fromDGV, length, scale);
	}
}
