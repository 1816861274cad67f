/*
 * Converts between text and integer values in the 32-bit int range for a column within a REST
 * session. parse strips a decimal tail of zeros and parses the text as a long, so values past int
 * limits are detected and reported rather than wrapped, then yields an Integer. format and
 * formatNullable render decimal text, and serialize uses formatNullable so nulls get a
 * format-specific result. The Object-typed overrides cast and delegate.
 */
package dratalix.phoenix6_00_1096.api.zephyr.type;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.api.type.ValueFormatter;

public class IntType
  extends TypeConverter
{
  /**
   * Shared instance used for every column; the class holds no per-call state.
   */
  public static final IntType INSTANCE = new IntType();
  
  private static final long MIN_VALUE = -2147483648L;
  private static final long MAX_VALUE = 2147483647L;
  
  public Integer parse(Object stringValue, Column column, RestSession mf)
    throws ConversionException
  {
    String value = (String)stringValue;
    // drop trailing zeros and a dangling decimal point
    if (value.indexOf(46) > -1) {
      int i;
      // For "7.0" the loop stops on '.' at index 1 and the string becomes "7"; a non-zero fraction
      // such as "7.5" stays and fails the long parse below.
      for (i = value.length() - 1; (i >= 0) && (value.charAt(i) == '0'); i--) {}
      if (value.charAt(i) == '.') {
        value = value.substring(0, i);
      }
    }
    long longValue;
    try {
      longValue = Long.valueOf(value).longValue();
    } catch (NumberFormatException ex) {
      // Unparseable text throws only when the column is neither indexed nor lenient; otherwise
      // null is returned.
      if ((!column.isIndexed()) && (!column.getType().isLenient())) {
        throw ErrorFactory.conversionFailed(mf, column, ex, null);
      }
      
      return null;
    }
    
    // Bounds are checked on the long, e.g. "3000000000" exceeds 2147483647 and raises outOfRange
    // with the trimmed text.
    if (longValue < -2147483648L) {
      throw mf.getErrorFactory().outOfRange(value, Long.valueOf(-2147483648L));
    }
    if (longValue > 2147483647L) {
      throw mf.getErrorFactory().outOfRange(value, Long.valueOf(2147483647L));
    }
    
    return ValueFactory.toInteger(longValue);
  }

  @Override
  public Object parse(Object value, Object column, Object session) throws ConversionException {
    return this.parse(value, (Column) column, (RestSession) session);
  }

  /**
   * Requires a non-null v, since unboxing null throws NullPointerException; nullable values go
   * through formatNullable.
   */
  public Object format(Integer v, Column column, RestSession mf)
    throws ConversionException
  {
    if (v.intValue() < -2147483648L) {
      throw mf.getErrorFactory().outOfRange(v, Long.valueOf(-2147483648L));
    }
    if (v.intValue() > 2147483647L) {
      throw mf.getErrorFactory().outOfRange(v, Long.valueOf(2147483647L));
    }
    
    return Integer.toString(asInt(v, column, mf));

  }

  @Override
  public Object formatValue(Object value, Column column, RestSession mf)
    throws ConversionException
  {
    return format((Integer)value, column, mf);
  }

  @Override
  public Object format(Object value, Object column, Object session) throws ConversionException{
    return format((Integer) value, (Column) column, (RestSession) session);
  }

  public Object formatNullable(Integer value, Column column, RestSession mf)
    throws ConversionException
  {
    if (value == null) {
      // Null renders as "null" for JAVA and JSON formatting, "" for TEXT and null otherwise; no
      // type suffix is added for JAVA.
      if ((column.getType().getFormatting() == TypeInfo.JAVA) || (column.getType().getFormatting() == TypeInfo.JSON))
      {
        return "null";
      }
      if (column.getType().getFormatting() == TypeInfo.TEXT)
      {
        return "";
      }
      return null;
    }

    if (value.intValue() < -2147483648L) {
      throw mf.getErrorFactory().outOfRange(value, Long.valueOf(-2147483648L));
    }
    if (value.intValue() > 2147483647L) {
      throw mf.getErrorFactory().outOfRange(value, Long.valueOf(2147483647L));
    }
    
    return Integer.toString(value.intValue());
  }

  @Override
  public Object formatNullable(Object value, Object column, Object session) throws ConversionException {
    return this.formatNullable((Integer) value, (Column) column, (RestSession) session);
  }

  public String toText(Integer value, Column column, RestSession mf)
    throws ConversionException
  {
    return ValueFormatter.toText(value);
  }
  
  @Override
  public Object serialize(Object value, Column column, RestSession mf)
    throws ConversionException
  {
    return formatNullable((Integer)value, column, mf);
  }

  @Override
  public String toText(Object value, Object column, Object session) throws ConversionException {
    return this.toText((Integer) value, (Column) column, (RestSession) session);
  }
}
