package dratalix.phoenix6_00_1096.sql.types;

/**
 * Date or timestamp as seconds, nanos of the second and a zone offset in seconds; seconds plus
 * offset count from 1970-01-01 00:00 UTC. The frame reader reads a timestamp's fields in the
 * default zone and keeps that zone's offset; other values have offset 0. The base of
 * {@link TimestampValue}.
 */
public class BaseTimestampValue {

  private final long seconds;
  private final int nanos;
  private final int zone;

  public BaseTimestampValue(long seconds, int nanos, int zone) {
    this.seconds = seconds;
    this.nanos = nanos;
    this.zone = zone;
  }

  /**
   * @return the seconds since the epoch
   */
  public long getSeconds() {
    return seconds;
  }

  /**
   * @return the zone offset in seconds
   */
  public int getZoneOffset() {
    return zone;
  }

  public int getNanos() {
    return nanos;
  }
}
