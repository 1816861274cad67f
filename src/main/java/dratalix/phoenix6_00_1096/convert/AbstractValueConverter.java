package dratalix.phoenix6_00_1096.convert;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.regex.Matcher;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.TypedValue;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.type.DataType2;

/**
 * Base class for value conversion functions
 */

public abstract class AbstractValueConverter<T> implements ValueConverter<T>
{
	// The number of nanoseconds per second
	private static final BigDecimal NANOS_PER_SECOND = new BigDecimal("1000000000");
	
	/**
	 * The logging helpers build a message only when FINE is enabled; outside a session context
	 * there is no logger and nothing is logged. metaData must be non-null,
	 * and the table name is appended only when the column has a name.
	 */
	static void logValueOutOfRange(ColumnMetadata metaData, DataType2 fromType, DataType2 toType, Object value)
	{
		TraceLogger2 logger = ErrorFactory.getLogger();
		if (logger != null && logger.isLoggable(Level.FINE))
		{
			logger.start().append("Value out of range when converting from data type \"").append(fromType.name());
			if (metaData.getName() != null)
			{
				logger.append("\" found in \"").append(metaData.getTable().getName()).appendValue('.').append(metaData.getName());
			}
			logger.append("\" to specified type \"").append(toType.name()).append("\". Original value ");
			if (value == null)
			{
				logger.append("null");
			}
			else
			{
				logger.appendValue('"').append(value.toString()).appendValue('"');
			}
			logger.append(" is returned as NULL").log(Level.FINE, "PhoenixError.dataValueOutOfRangeError");
		}
	}

	/**
	 * makeNull selects the wording: returned as NULL, or truncated to the column precision.
	 */
	static void logDataTruncation(ColumnMetadata metaData, DataType2 fromType, DataType2 toType, Object value, boolean makeNull)
	{
		TraceLogger2 traceLogger2 = ErrorFactory.getLogger();
		if (traceLogger2 != null && traceLogger2.isLoggable(Level.FINE))
		{
			traceLogger2.start().append("Data truncation converting from data type \"").append(fromType.name());
			if (metaData.getName() != null)
			{
				traceLogger2.append("\" found in \"").append(metaData.getTable().getName()).appendValue('.').append(metaData.getName());
			}
			traceLogger2.append("\" to specified type \"").append(toType.name()).append("\". Original value ");
			if (value == null)
			{
				traceLogger2.append("null");
			}
			else
			{
				traceLogger2.appendValue('"').append(value.toString()).appendValue('"');
			}
			if (makeNull)
			{
				traceLogger2.append(" is returned as NULL");
			}
			else
			{
				traceLogger2.append(" is truncated to precision ").append(metaData.getPrecision());
			}
			traceLogger2.log(Level.FINE, "PhoenixError.dataTruncationError");
		}
	}

	static void logIllegalConversion(ColumnMetadata metaData, DataType2 fromType, DataType2 toType, Object value)
	{
		TraceLogger2 logger = ErrorFactory.getLogger();
		if (logger != null && logger.isLoggable(Level.FINE))
		{
			logger.start().append("Illegal conversion from data type \"").append(fromType.name());
			if (metaData.getName() != null)
			{
				logger.append("\" found in \"").append(metaData.getTable().getName()).appendValue('.').append(metaData.getName());
			}
			logger.append("\" to specified type \"").append(toType.name()).append("\". Original value ");
			if (value == null)
			{
				logger.append("null");
			}
			else
			{
				logger.appendValue('"').append(value.toString()).appendValue('"');
			}
			logger.append(" is returned as NULL").log(Level.FINE, "PhoenixError.dataIllegalConversionError");
		}
	}

	/**
	 * A null msg is logged as "Error".
	 */
	static void logConversionError(ColumnMetadata metaData, DataType2 fromType, DataType2 toType, Object value, String msg)
	{
		TraceLogger2 logger = ErrorFactory.getLogger();
		if (logger != null && logger.isLoggable(Level.FINE))
		{
			logger.start().append(msg != null ? msg : "Error").append(" converting from data type \"").append(fromType.name());
			if (metaData.getName() != null)
			{
				logger.append("\" found in \"").append(metaData.getTable().getName()).appendValue('.').append(metaData.getName());
			}
			logger.append("\" to specified type \"").append(toType.name()).append("\". Original value ");
			if (value == null)
			{
				logger.append("null");
			}
			else
			{
				logger.appendValue('"').append(value.toString()).appendValue('"');
			}
			logger.append(" is returned as NULL").log(Level.FINE, "PhoenixError.dataConversionError");
		}
	}


	/**
	 * The report methods log the problem at FINE; the caller then returns null.
	 */
	void reportOutOfRange(ColumnMetadata metaData, DataType2 fromType, DataType2 toType, Object value)
	{
		logValueOutOfRange(metaData, fromType, toType, value);
	}

	void reportTruncation(ColumnMetadata metaData, DataType2 fromType, DataType2 toType, Object value, boolean makeNull)
	{
		logDataTruncation(metaData, fromType, toType, value, makeNull);
	}

	void reportInvalidConversion(ColumnMetadata metaData, DataType2 fromType, DataType2 toType, Object value)
	{
		logIllegalConversion(metaData, fromType, toType, value);
	}

	void reportConversionError(ColumnMetadata metaData, DataType2 fromType, DataType2 toType, Object value, String msg)
	{
		logConversionError(metaData, fromType, toType, value, msg);
	}

	static String getStringValue(ColumnMetadata metaData, TypedValue<?> typedValue)
	{
		return extractGroup(metaData, typedValue);
	}

	static boolean isIntegral(BigDecimal decimal)
	{
		return isWholeNumber(decimal);
	}

	static boolean isPrecisionCheckEnabled(RestSession session)
	{
		return isDecimalDoubleRoundingEnforced(session);
	}

	/**
	 * @return the time zone of the session's SQL context
	 */
	static TimeZone getTimeZone(RestSession session)
	{
		return session.getSqlContext().sessionCalendar.getTimeZone();
	}

	/**
	 * fromData is printed only when typedValue is null. A null toData is logged as "[null]", and
	 * the message key is tailme plus ".convert".
	 */
	protected void traceConversion(TraceLogger2 logger, DataType2 fromType, TypedValue<?> typedValue, DataElement fromData, String toData, String tailme)
	{
		logger.start();
		logger.attribute("from", fromType.name());
		logger.attribute("in", typedValue != null ? String.valueOf(typedValue.getData()) : fromData.toString());
		if (toData == null)
		{
			logger.append("[null]");
		}
		else
		{
			logger.attribute("out", toData);
		}
		logger.log(Level.FINEST, tailme + ".convert");
	}


	static boolean isWholeNumber(BigDecimal decimal)
	{
		// compareTo is used rather than equals so that scale is ignored. For example, 5.00 counts
		// as whole and 5.5 does not.
		return (decimal.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0);
	}

	static int sqlContextValue(RestSession session)
	{
		return session.getSqlContext().getValue();
	}

	/**
	 * Matches prefix'…', case-sensitively. For example, with prefix "X", "X'0A'" matches, and
	 * "X''" also passes with empty content. Character 0 is checked before the loop, so the loop
	 * starts at 1.
	 */
	static boolean hasTypedPrefix(CharSequence string, String prefix)
	{
		if ((string != null) && (string.length() >= (prefix.length() + 2)) && string.charAt(0) == prefix.charAt(0) && string.charAt(string.length() - 1) == '\'' && string.charAt(prefix.length()) == '\'')
		{
			for (int i = 1; i < prefix.length(); i++)
			{
				if (string.charAt(i) != prefix.charAt(i))
				{
					return (false);
				}
			}
			return (true);
		}
		return (false);
	}

	/**
	 * If pattern is specified in metadata for this column, extract a wildcard group from the data value.
	 * 
	 * @param metaData
	 *            metadata for this column
	 * @param typedValue
	 *            value from the remote data source
	 * @return the first matching wildcard group, or the entire data value if no pattern is specified
	 */
	static String extractGroup(ColumnMetadata metaData, TypedValue<?> typedValue)
	{
		// The pattern must have at least one group. A non-matching value yields null, and the data
		// is cast to String, so this only serves character sources.
		Column column = metaData == null ? null : (Column) metaData.getDefinition();
		String data = (String) typedValue.getData();
		if ((column != null) && (column.getPattern() != null))
		{
			Matcher matcher = column.getPattern().matcher(data);
			return (matcher.matches() ? matcher.group(1) : null);
		}
		else
		{
			return (data);
		}
	}

	/**
	 * Determine the number of the first non-zero value digit.
	 * 
	 * @param nanos
	 *            the number of nanoseconds
	 * 
	 * @return the number of the first non-zero digit
	 */
	public static int trailingZeroDigit(int nanos)
	{
		// Returns the number of significant fractional digits in a 9-digit nanosecond field. For
		// example, 120000000 gives 2, 123456789 gives 9 and 0 gives 0. nanos must lie in
		// 0-999999999.
		if (nanos == 0)
			return 0;
		if (nanos % (10 * 10 * 10 * 10 * 10 * 10 * 10 * 10) == 0)
			return 1;
		if (nanos % (10 * 10 * 10 * 10 * 10 * 10 * 10) == 0)
			return 2;
		if (nanos % (10 * 10 * 10 * 10 * 10 * 10) == 0)
			return 3;
		if (nanos % (10 * 10 * 10 * 10 * 10) == 0)
			return 4;
		if (nanos % (10 * 10 * 10 * 10) == 0)
			return 5;
		if (nanos % (10 * 10 * 10) == 0)
			return 6;
		if (nanos % (10 * 10) == 0)
			return 7;
		if (nanos % (10) == 0)
			return 8;
		return 9;
	}

	/**
	 * Rounds the number of nanoseconds.
	 * 
	 * @param fractionalDigits
	 *            the number of fractional digits
	 * @param seconds
	 *            the number of seconds
	 * @param nanos
	 *            the number of nanoseconds
	 * @param roundingMode
	 *            the rounding mode to use
	 * 
	 * @return the number of nanoseconds which has been rounded
	 */
	public static int roundNanos(int fractionalDigits, long seconds, int nanos,
			RoundingMode roundingMode)
	{
		// Only the last digit of seconds is kept, in front of the 9-digit fraction. That keeps the
		// number small and still shows a carry when rounding changes that digit.
		StringBuilder builder = new StringBuilder();
		String nanosString = String.valueOf(nanos);
		int lastDigit = (int) (seconds % 10);
		builder.append(lastDigit).append('.');
		for (int i = nanosString.length(); i < 9; i++)
		{
			builder.append('0');
		}
		builder.append(nanosString);
		BigDecimal value = new BigDecimal(builder.toString());
		BigDecimal roundedValue = value.setScale(fractionalDigits, roundingMode);
		BigDecimal multiplier = NANOS_PER_SECOND;
		long roundedNanos = roundedValue.multiply(multiplier).longValue();
		long rSeconds = roundedNanos / 1000000000;
		// For example, seconds 7, nanos 999600000, 3 digits HALF_UP gives 8.000, so this returns
		// 1000000000. The caller must move that full second into seconds.
		boolean hasCarry = rSeconds == lastDigit ? false : true;
		int carry = hasCarry ? 1000000000 : 0;
		nanos = (int)(roundedNanos % 1000000000L) + carry;
		return nanos;
	}

	/**
	 * Rounds nanos half up to the number of fractional digits, moving a carry into the seconds.
	 * For example, 7 s and 999600000 ns to 3 digits give 8 s and 0 ns. Digits outside 0-8 keep
	 * the value.
	 *
	 * @return the seconds and the nanos
	 */
	static long[] roundFraction(long seconds, int nanos, int fractionalDigits)
	{
		if (fractionalDigits >= 0 && fractionalDigits < 9 && trailingZeroDigit(nanos) > fractionalDigits)
		{
			nanos = roundNanos(fractionalDigits, seconds, nanos, RoundingMode.HALF_UP);
			if (nanos >= 1000000000)
			{
				seconds++;
				nanos -= 1000000000;
			}
		}
		return new long[] { seconds, nanos };
	}

	protected static boolean isDecimalDoubleRoundingEnforced(RestSession session)
	{
		return session.getConfigProperties().getBoolean("enforcedecimaldoublerounding");
	}
}
