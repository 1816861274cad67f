package dratalix.phoenix6_00_1096.api.type;

/**
 * Arithmetic on date and time values.
 */
public final class DateMath {

	private DateMath() {
	}

	/**
	 * @return the milliseconds since 1970-01-01 00:00 UTC; sub-millisecond nanos are dropped
	 */
	public static long toMillis(DateValue value) {
		return value.getSeconds() * 1000L + value.getNanos() / 1000000;
	}

	/**
	 * @return the milliseconds since midnight
	 */
	public static long toMillis(TimeValue value) {
		return value.getSeconds() * 1000L + value.getNanos() / 1000000;
	}
}
