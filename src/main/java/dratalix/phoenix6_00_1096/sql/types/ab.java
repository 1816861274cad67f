package dratalix.phoenix6_00_1096.sql.types;

/**
 * Time of day as seconds since midnight, nanos of the second and a zone offset in seconds.
 * {@link TimeValue} is the same value under its readable name.
 */
public class ab {

  private final int seconds;
  private final int nanos;
  private final int zone;

  public ab(int seconds, int nanos, int zone) {
    this.seconds = seconds;
    this.nanos = nanos;
    this.zone = zone;
  }

  public int getSeconds() {
    return seconds;
  }

  public int getNanos() {
    return nanos;
  }

  /**
   * @return the zone offset in seconds
   */
  public int getZone() {
    return zone;
  }
}
