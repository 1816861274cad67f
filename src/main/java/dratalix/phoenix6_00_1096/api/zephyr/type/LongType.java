/*
 * Converts between text and 64-bit long values for a column within a REST session. parse strips a
 * decimal tail of zeros and parses with Long.valueOf, whose own overflow failure follows the same
 * lenient-or-indexed rule as malformed text, so there is no separate range check. formatNullable
 * picks its rendering from the column's format and serialize relies on it. The Object-typed
 * overrides cast and delegate.
 */
package dratalix.phoenix6_00_1096.api.zephyr.type;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.api.type.ValueFormatter;

public class LongType
  extends TypeConverter
{
  public static final LongType INSTANCE = new LongType();
  
  public Long parse(Object stringValue, Column column, RestSession mf)
    throws ConversionException
  {
    String value = (String)stringValue;
    
    // drop trailing zeros and a dangling decimal point
    if (value.indexOf(46) > -1) {
      int i;
      // E.g. "100.000" trims to "100"; text with '.' but no trailing zeros keeps its point and
      // reaches the parse below unchanged.
      for (i = value.length() - 1; (i >= 0) && (value.charAt(i) == '0'); i--) {}
      if (value.charAt(i) == '.') {
        value = value.substring(0, i);
      }
    }
    long longValue;
    try {
      longValue = Long.valueOf(value).longValue();
    } catch (NumberFormatException ex) {
      // Malformed or overflowing text throws only for columns that are neither indexed nor
      // lenient; otherwise the result is null.
      if ((!column.isIndexed()) && (!column.getType().isLenient())) {
        throw ErrorFactory.conversionFailed(mf, column, ex, null);
      }
      
      return null;
    }
    
    return ValueFactory.toLong(longValue);
  }

  @Override
  public Object parse(Object value, Object column, Object session) throws ConversionException {
    return this.parse(value, (Column) column, (RestSession) session);
  }

  public Object format(Long v, Column column, RestSession mf)
    throws ConversionException
  {
    // v must be non-null; the number rendered is the one asLong, inherited from TypeConverter,
    // returns for it.
    return Long.toString(asLong(v, column, mf));
  }

  @Override
  public Object formatValue(Object value, Column column, RestSession mf)
    throws ConversionException
  {
    return format((Long)value, column, mf);
  }

  @Override
  public Object format(Object value, Object column, Object session) throws ConversionException {
    return this.format((Long) value, (Column) column, (RestSession) session);
  }

  public String formatNullable(Long value, Column column, RestSession mf)
    throws ConversionException
  {
    // JAVA formatting is checked before the null test so it covers both cases: null gives "null"
    // and 5 gives "5L", a long literal.
    if (column.getType().getFormatting() == TypeInfo.JAVA)
    {
      return value == null ? "null" : Long.toString(value.longValue()) + 'L';
    }
    
    // For the other formats null becomes "null" in JSON, "" in TEXT and null otherwise.
    if (value == null) {
      if (column.getType().getFormatting() == TypeInfo.JSON)
      {
        return "null";
      }
      if (column.getType().getFormatting() == TypeInfo.TEXT)
      {
        return "";
      }
      return null;
    }

    return Long.toString(value.longValue());
  }

  @Override
  public Object formatNullable(Object value, Object column, Object session) throws ConversionException {
    return this.formatNullable((Long) value, (Column) column, (RestSession) session);
  }

  public String toText(Long value, Column column, RestSession mf)
    throws ConversionException
  {
    return ValueFormatter.toText(value);
  }

  @Override
  public Object serialize(Object value, Column column, RestSession mf)
    throws ConversionException
  {
    return formatNullable((Long)value, column, mf);
  }

  @Override
  public String toText(Object value, Object column, Object session) throws ConversionException {
    return this.toText((Long) value, (Column) column, (RestSession) session);
  }
}
