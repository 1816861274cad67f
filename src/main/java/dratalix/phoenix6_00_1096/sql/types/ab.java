package dratalix.phoenix6_00_1096.sql.types;

/**
 * Time of day as seconds since midnight and nanos of the second. {@link TimeValue} is the same
 * value under its readable name.
 */
public class ab {

  private final int seconds;
  private final int nanos;

  /**
   * @param zone the zone offset in seconds; times of this engine carry none, so it is not kept
   */
  public ab(int seconds, int nanos, int zone) {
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
