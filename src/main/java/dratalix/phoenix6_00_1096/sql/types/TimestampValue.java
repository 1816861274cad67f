package dratalix.phoenix6_00_1096.sql.types;

/**
 * Date or timestamp of the SQL engine: seconds since 1970-01-01 00:00 UTC and nanos.
 */
public class TimestampValue extends BaseTimestampValue implements Comparable<TimestampValue> {

  public TimestampValue(long seconds, int nanos) {
    super(seconds, nanos, 0);
  }

  public TimestampValue(long seconds) {
    this(seconds, 0);
  }

  @Override
  public int compareTo(TimestampValue other) {
    int c = Long.compare(getSeconds(), other.getSeconds());
    return c != 0 ? c : Integer.compare(getNanos(), other.getNanos());
  }
}
