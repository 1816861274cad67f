/*
 * Parses loosely written decimal text into a BigDecimal for a column and renders decimals back as
 * plain or literal strings. parseDecimal keeps digits, the first decimal point and a sign, applies
 * an optional M, B or T scale suffix, then trims the result to the column's scale. A value that
 * yields no number is an error for a column that is neither indexed nor nullable, and null
 * otherwise. The Object-typed overrides cast and delegate to the typed methods.
 */
package dratalix.phoenix6_00_1096.api.zephyr.type;

import java.math.BigDecimal;
import java.math.RoundingMode;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.api.type.ValueFormatter;

public class DecimalType2 extends TypeConverter {

  public static final DecimalType2 INSTANCE = new DecimalType2();

  /**
   * Example: "$1.5M" keeps "1.5" and the M moves the point six places to 1500000; "1.2.3" becomes
   * 1.23 because later points are dropped.
   */
  public BigDecimal parseDecimal(Object jsonValue, Column column, RestSession session) throws ConversionException {
    String value = (String) jsonValue;
    // Only the first '.' is kept as decimal point; it is reset to -1 once seen
    int dotIndex = 46;
    boolean isMillion = false;
    boolean isBillion = false;
    boolean isTrillion = false;

    // Sized to the input length, which is enough because a '-' in the text is itself dropped by
    // the loop, so the sign takes its slot.
    char[] buf = new char[value.length()];
    int bufIx = 0;

    // A '-' anywhere in the text makes the value negative
    if (value.indexOf(45) > -1) {
      buf[(bufIx++)] = '-';
    }

    // Digits are kept, an M, B or T suffix scales the value, everything else is dropped
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      if (ch == dotIndex) {
        buf[(bufIx++)] = '.';
        dotIndex = -1;
      } else if ((ch >= '0') && (ch <= '9'))
        buf[(bufIx++)] = ch;
      else if ((ch == 'M') && (!isMillion) && (!isBillion) && (!isTrillion)) {
        isMillion = true;
      } else if ((ch == 'B') && (!isMillion) && (!isBillion) && (!isTrillion))
        isBillion = true;
      else if ((ch == 'T') && (!isMillion) && (!isBillion) && (!isTrillion))
        isTrillion = true;
    }
    BigDecimal ret;
    try {
      // A buffer with no digits, such as empty or a lone '-', makes this constructor throw
      // NumberFormatException.
      ret = new BigDecimal(buf, 0, bufIx);
      if (isMillion) {
        ret = ret.movePointRight(6);
      }
      if (isBillion) {
        ret = ret.movePointRight(9);
      }
      if (isTrillion) {
        ret = ret.movePointRight(12);
      }
    } catch (NumberFormatException e) {
      if ((!column.isIndexed()) && (!column.getType().isNullable())) {
        throw ErrorFactory.create(session, column, e, null);
      }
      return null;
    }
    // Scale is only ever reduced; HALF_DOWN rounds a tie down, so with scale 2, 1.005 becomes 1.00
    // while 1.006 becomes 1.01.
    int scale = column.getScale();
    if (ret.scale() > scale) {
      ret = ret.setScale(scale, RoundingMode.HALF_DOWN);
    }
    return ValueFactory.createDecimal(ret);
  }

  @Override
  public Object formatLiteralValue(Object value, Column column, RestSession session) throws ConversionException {
    return formatLiteral((BigDecimal) value, column, session);
  }

  @Override
  public Object formatPlainValue(Object value, Column column, RestSession session) throws ConversionException {
    return formatPlain((BigDecimal) value, column, session);
  }

  @Override
  public String toText(Object value, Object column, Object session) throws ConversionException {
    return formatAsText((BigDecimal) value, (Column) column, (RestSession) session);
  }

  @Override
  public Object toLiteral(Object value, Object column, Object session) throws ConversionException {
    return formatLiteral((BigDecimal) value, (Column) column, (RestSession) session);
  }

  @Override
  public Object toPlain(Object value, Object column, Object session) throws ConversionException {
    return formatPlain((BigDecimal) value, (Column) column, (RestSession) session);
  }

  @Override
  public Object parse(Object value, Object column, Object session) throws ConversionException {
    return parseDecimal(value, (Column) column, (RestSession) session);
  }

  public String formatAsText(BigDecimal decimal, Column column, RestSession session) throws ConversionException {
    return ValueFormatter.formatDecimal(decimal);
  }

  public String formatPlain(BigDecimal decimal, Column column, RestSession session) throws ConversionException {
    // Passes through asDecimal first, then prints without an exponent.
    return asDecimal(decimal, column, session).toPlainString();
  }

  /**
   * With DATETIME_LITERAL or ISO_DATETIME type formatting, null becomes the text "null";
   * DATETIME_LITERAL also appends 'm', e.g. 12.50 gives "12.50m", and otherwise null stays null.
   */
  public String formatLiteral(BigDecimal decimal, Column column, RestSession s) throws ConversionException {
    if ((decimal == null) && ((column.getType().getFormatting() == TypeInfo.DATETIME_LITERAL) || (column.getType().getFormatting() == TypeInfo.ISO_DATETIME)))
      return "null";
    if (column.getType().getFormatting() == TypeInfo.DATETIME_LITERAL)
      return decimal.toPlainString() + 'm';
    return decimal == null ? null : decimal.toPlainString();
  }
}
