package dratalix.phoenix6_00_1096.api.type;

import java.math.BigDecimal;
import java.util.TimeZone;

import dratalix.phoenix6_00_1096.sql.types.BinaryValue;

/**
 * Creates the Java values the driver's conversions produce: boxed numbers, binary, date, time
 * and timestamp values. Not the VARBINARY type converter of api.zephyr.type.
 */
public final class ValueFactory {

	public static final Integer INTEGER_ZERO = Integer.valueOf(0);
	public static final Double DOUBLE_ZERO = Double.valueOf(0);

	private static final long MILLIS_PER_DAY = 86400000L;

	private ValueFactory() {
	}

	public static Integer integerOf(int value) {
		return Integer.valueOf(value);
	}

	public static Integer valueOf(int value) {
		return integerOf(value);
	}

	public static Integer getInt(int value) {
		return integerOf(value);
	}

	public static Integer toInteger(int value) {
		return integerOf(value);
	}

	/**
	 * @return the value as Integer; the caller has checked that it lies in the int range
	 */
	public static Integer toInteger(long value) {
		return integerOf((int) value);
	}

	public static Integer integerFromLong(long value) {
		return toInteger(value);
	}

	public static Integer integerValue(long value) {
		return toInteger(value);
	}

	public static Integer ofInteger(long value) {
		return toInteger(value);
	}

	/**
	 * @return the shared Integer instance of the value
	 */
	public static Integer canonicalInteger(Integer value) {
		return integerOf(value.intValue());
	}

	public static Long toLong(long value) {
		return Long.valueOf(value);
	}

	public static Long ofLong(long value) {
		return toLong(value);
	}

	/**
	 * @return the key of the row with that id
	 */
	public static Long rowKey(long rowId) {
		return toLong(rowId);
	}

	public static BigDecimal createDecimal(BigDecimal value) {
		return value;
	}

	public static BigDecimal ofDecimal(BigDecimal value) {
		return createDecimal(value);
	}

	public static BigDecimal getBigDecimal(BigDecimal value) {
		return createDecimal(value);
	}

	public static String stringValue(String value) {
		return value;
	}

	/**
	 * @return the SQL engine's binary value of the bytes (not copied)
	 */
	public static BinaryData createBinary(byte[] bytes) {
		return new BinaryValue(bytes, false);
	}

	public static BinaryData ofBinary(byte[] bytes) {
		return createBinary(bytes);
	}

	/**
	 * @param seconds seconds since 1970-01-01 00:00 UTC
	 * @param nanos nanos of the second
	 * @param offset the zone offset in seconds the value was written in; the instant does not
	 *        depend on it
	 */
	public static DateValue createDateValue(long seconds, int nanos, int offset) {
		return new DateValue(seconds, nanos);
	}

	/**
	 * @param millis milliseconds since 1970-01-01 00:00 UTC
	 * @param nanos nanos beyond the milliseconds
	 * @param zone the zone of the session; the instant does not depend on it
	 */
	public static DateValue createDate(long millis, int nanos, TimeZone zone) {
		return new DateValue(Math.floorDiv(millis, 1000L), (int) Math.floorMod(millis, 1000L) * 1000000 + nanos);
	}

	public static DateValue createTimestamp(long millis) {
		return createDate(millis, 0, null);
	}

	/**
	 * @param seconds seconds since midnight
	 * @param nanos nanos of the second
	 * @param offset the zone offset in seconds the value was written in
	 */
	public static TimeValue timeOfDay(int seconds, int nanos, int offset) {
		return new TimeValue(seconds, nanos);
	}

	/**
	 * @param millis milliseconds since 1970-01-01 00:00 UTC
	 * @return the time of day of the instant in UTC
	 */
	public static TimeValue timeValue(long millis) {
		long ms = Math.floorMod(millis, MILLIS_PER_DAY);
		return new TimeValue((int) (ms / 1000), (int) (ms % 1000) * 1000000);
	}
}
