/*
 * Converts between text and integer values held to the signed byte range -128..127 for a column
 * within a REST session. Parsing trims a decimal tail of zeros, parses the text as a long,
 * range-checks it and yields an Integer; formatting range-checks again and renders decimal text.
 * The Object-typed overrides cast their arguments and delegate to the typed methods. serialize
 * goes through formatNullable, so null values get a rendering chosen per format.
 */
package dratalix.phoenix6_00_1096.api.zephyr.type;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.api.type.ValueFormatter;

public class ByteType
  extends TypeConverter
{
  /**
   * Shared instance; apart from it the class keeps only constant static fields, so one object
   * serves every column.
   */
  public static final ByteType INSTANCE = new ByteType();
  
  private static final long MIN_VALUE = -128L;
  private static final long MAX_VALUE = 127L;

  @Override
  public int asInt(Object v, Column column, RestSession mf)
    throws ConversionException
  {
    // Narrowing through byteValue wraps values outside -128..127 (200 becomes -56); format
    // range-checks first, so there the result equals the input.
    return ((Number) v).byteValue();
  }

  public Integer parse(Object stringValue, Column column, RestSession mf)
    throws ConversionException
  {
    String value = (String)stringValue;
    // drop trailing zeros and a dangling decimal point
    if (value.indexOf(46) > -1) {
      int i;
      // Walks back over trailing zeros: "42.00" stops at index 2 on '.', so the next step cuts it
      // to "42", while "12.50" stops on '5', is left as is and then fails to parse.
      for (i = value.length() - 1; (i >= 0) && (value.charAt(i) == '0'); i--) {}
      if (value.charAt(i) == '.') {
        value = value.substring(0, i);
      }
    }
    long longValue;
    try {
      longValue = Long.valueOf(value).longValue();
    } catch (NumberFormatException ex) {
      // A parse failure is an error only for columns that are neither indexed nor of a lenient
      // type; otherwise the value is taken as null.
      if ((!column.isIndexed()) && (!column.getType().isLenient())) {
        throw ErrorFactory.conversionFailed(mf, column, ex, null);
      }
      
      return null;
    }
    
    if (longValue < -128L) {
      // The error reports the original untrimmed input together with the bound it crossed.
      throw mf.getErrorFactory().outOfRange(stringValue, Long.valueOf(-128L));
    }
    if (longValue > 127L) {
      throw mf.getErrorFactory().outOfRange(stringValue, Long.valueOf(127L));
    }
    return ValueFactory.toInteger(longValue);
  }

  @Override
  public Object parse(Object value, Object column, Object session) throws ConversionException {
    return this.parse(value, (Column) column, (RestSession) session);
  }

  public Object format(Integer v, Column column, RestSession mf)
    throws ConversionException
  {
    if (v.intValue() < -128L) {
      throw mf.getErrorFactory().outOfRange(v, Long.valueOf(-128L));
    }
    if (v.intValue() > 127L) {
      throw mf.getErrorFactory().outOfRange(v, Long.valueOf(127L));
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
  public Object format(Object value, Object column, Object session) throws ConversionException {
    return this.format((Integer) value, (Column) column, (RestSession) session);
  }

  public Object formatNullable(Integer value, Column column, RestSession mf)
    throws ConversionException
  {
    if (value == null) {
      // Null renders per column format: the literal "null" for JAVA and JSON, an empty string for
      // TEXT, and null for any other format.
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

    if (value.intValue() < -128L) {
      throw mf.getErrorFactory().outOfRange(value, Long.valueOf(-128L));
    }
    if (value.intValue() > 127L) {
      throw mf.getErrorFactory().outOfRange(value, Long.valueOf(127L));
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
    // Going through formatNullable accepts null, unlike formatValue, whose unboxing in format
    // throws NullPointerException on null.
    return formatNullable((Integer)value, column, mf);
  }

  @Override
  public String toText(Object value, Object column, Object session) throws ConversionException {
    return this.toText((Integer) value, (Column) column, (RestSession) session);
  }
}
