package dratalix.phoenix6_00_1096.sql.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import dratalix.phoenix6_00_1096.sql.SqlException;

class ColumnTypeTest {

  @Test
  void categoriesOfInternalCodesDecideLiteralQuoting() {
    assertTrue(ColumnType.forSqlType(61).isBinary());
    assertTrue(ColumnType.forSqlType(12).isCharacter());
    assertTrue(ColumnType.forSqlType(93).isDateTime());
    ColumnType bigint = ColumnType.forSqlType(25);
    assertFalse(bigint.isBinary() || bigint.isCharacter() || bigint.isDateTime() || bigint.isQuotedLiteral());
    assertEquals(Types.BIGINT, ColumnType.toJdbcType(25));
  }

  @Test
  void convertParsesTextAndRejectsWhatDoesNotFit() {
    assertEquals(42L, ColumnType.forSqlType(25).convert(null, "42", ColumnType.STRING));
    assertEquals(new BigDecimal("1.50"), ColumnType.forSqlType(3).convert(null, "1.50", ColumnType.STRING));
    assertEquals(-3438, assertThrowsSql(() -> ColumnType.forSqlType(4).convert(null, "x", ColumnType.STRING)));
    assertEquals(-3401, assertThrowsSql(() -> new ColumnType(12, 2, 0).convert(null, "abc", ColumnType.STRING)));
  }

  @Test
  void timeTextDropsTrailingZerosOfTheFraction() {
    assertEquals("01:02:03.25", new TimeValue(3723, 250000000).toTimeString());
    assertEquals("23:59:59", new TimeValue(86399, 0).toTimeString());
  }

  private static int assertThrowsSql(Runnable r) {
    try {
      r.run();
    } catch (SqlException e) {
      return e.getErrorCode();
    }
    throw new AssertionError("no SqlException");
  }
}
