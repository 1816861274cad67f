package dratalix.phoenix6_00_1096.sql.types;

/**
 * Time of day as seconds since midnight and nanos of the second; the base of {@link TimeValue}.
 */
public class BaseTimeValue {

  private final int seconds;
  private final int nanos;

  /**
   * @param zone the zone offset in seconds; times of this engine carry none, so it is not kept
   */
  public BaseTimeValue(int seconds, int nanos, int zone) {
    this.seconds = seconds;
    this.nanos = nanos;
  }

  public int getSeconds() {
    return seconds;
  }

  public int getNanos() {
    return nanos;
  }
}
