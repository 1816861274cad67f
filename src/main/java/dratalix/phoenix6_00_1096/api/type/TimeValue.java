package dratalix.phoenix6_00_1096.api.type;

/**
 * A time of day of the REST layer: seconds since midnight and nanos. It is the SQL engine's time
 * value, so converted values go to the engine as they are.
 */
public class TimeValue extends dratalix.phoenix6_00_1096.sql.types.TimeValue {

	public TimeValue(int seconds, int nanos) {
		super(seconds, nanos);
	}

	@Override
	public String toString() {
		return toTimeString();
	}
}
