package dratalix.phoenix6_00_1096.sql.types;

/**
 * Time of day of the SQL engine, without a zone. Not the api.type.TimeValue of the REST layer.
 */
public class TimeValue extends BaseTimeValue implements Comparable<TimeValue> {

  public TimeValue(int seconds, int nanos) {
    super(seconds, nanos, 0);
  }

  @Override
  public int compareTo(TimeValue other) {
    int c = Integer.compare(getSeconds(), other.getSeconds());
    return c != 0 ? c : Integer.compare(getNanos(), other.getNanos());
  }

  /**
   * @return the time as HH:mm:ss, followed by the fraction without trailing zeros when there is
   *         one, e.g. 13:05:07.25
   */
  public String toTimeString() {
    int s = getSeconds();
    StringBuilder sb = new StringBuilder(18);
    sb.append(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    if (getNanos() != 0) {
      String fraction = String.format("%09d", getNanos());
      sb.append('.').append(fraction.replaceAll("0+$", ""));
    }
    return sb.toString();
  }
}
