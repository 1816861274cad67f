package dratalix.phoenix6_00_1096.sql.types;

/**
 * Date or timestamp as seconds, nanos of the second and a zone offset in seconds; seconds plus
 * offset count from 1970-01-01 00:00 UTC. The frame reader reads a timestamp's fields in the
 * default zone and keeps that zone's offset; other values have offset 0. {@link TimestampValue} is
 * the same value under its readable name.
 */
public class ac {

  private final long seconds;
  private final int nanos;
  private final int zone;

  public ac(long seconds, int nanos, int zone) {
    this.seconds = seconds;
    this.nanos = nanos;
    this.zone = zone;
  }

  /**
   * @return the seconds since the epoch
   */
  public long lK() {
    return seconds;
  }

  /**
   * @return the zone offset in seconds
   */
  public int li() {
    return zone;
  }

  public int getNanos() {
    return nanos;
  }
}
