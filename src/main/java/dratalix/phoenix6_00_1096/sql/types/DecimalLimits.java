package dratalix.phoenix6_00_1096.sql.types;

import java.math.BigDecimal;

/**
 * Bounds of the integer types as decimals, for range checks of converted values.
 */
public final class DecimalLimits {

  public static final BigDecimal INT_MAX = BigDecimal.valueOf(Integer.MAX_VALUE);
  public static final BigDecimal INT_MIN = BigDecimal.valueOf(Integer.MIN_VALUE);

  private DecimalLimits() {
  }
}
