package dratalix.phoenix6_00_1096.api.type;

import dratalix.phoenix6_00_1096.sql.types.TimestampValue;

/**
 * A date or timestamp value of the REST layer: an instant as seconds since 1970-01-01 00:00 UTC
 * and nanos. It is the SQL engine's timestamp value, so converted values go to the engine as
 * they are.
 */
public class DateValue extends TimestampValue {

	public DateValue(long seconds, int nanos) {
		super(seconds, nanos);
	}

	/**
	 * @return the instant in UTC as "yyyy-MM-dd HH:mm:ss", followed by the fraction without
	 *         trailing zeros when there is one, e.g. 2024-01-02 03:04:05.123456
	 */
	public String format() {
		return ValueFormatter.formatDate(this);
	}

	public String formatValue() {
		return format();
	}

	@Override
	public String toString() {
		return format();
	}
}
