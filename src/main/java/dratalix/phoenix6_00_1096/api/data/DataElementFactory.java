package dratalix.phoenix6_00_1096.api.data;

import java.math.BigDecimal;

import dratalix.phoenix6_00_1096.api.type.DataType2;

/**
 * Creates the data elements of response values.
 */
public class DataElementFactory
{ public static final DataElementFactory INSTANCE=new DataElementFactory();
  public static final DataElementFactory DEFAULT=INSTANCE;

  protected DataElementFactory() {}

  public DataElement createNull(String name) {return new NullValue(name);}

  public DataElement createString(String name,String value) {return new VarCharValue(name,value);}

  public DataElement createTrue(String name) {return new BooleanValue(name);}

  public DataElement createFalse(String name) {return new GenericValue<Boolean>(name,DataType2.Boolean,Boolean.FALSE);}

  public DataElement createInteger(String name,Integer value) {return new IntValue(name,DataType2.Integer,value.intValue());}

  public DataElement createLong(String name,Long value) {return new BigIntValue(name,value.longValue());}

  public DataElement createDouble(String name,Double value) {return new GenericValue<Double>(name,DataType2.Double,value);}

  public DataElement createDecimal(String name,DataType2 type,BigDecimal value) {return new GenericValue<BigDecimal>(name,type,value);}

  /**
   * @return an unnamed VarChar element of the text
   */
  public DataElement fromStringBuilder(StringBuilder sb) {return createString("",sb.toString());}

  /**
   * @return a VarChar element of the text
   */
  public DataElement create(String name,String value) {return createString(name,value);}

  /**
   * @return an element of the type holding the value; a null value gives a Null element
   */
  public DataElement create(String name,DataType2 type,Object value)
  { if(value==null || type==DataType2.Null) return createNull(name);
    switch(type)
    { case VarChar: return createString(name,value.toString());
      case Boolean: return ((Boolean)value).booleanValue()?createTrue(name):createFalse(name);
      case BigInt: return new BigIntValue(name,((Number)value).longValue());
      case Integer:
      case SmallInt:
      case TinyInt: return new IntValue(name,type,((Number)value).intValue());
      case Position: return new PositionValue(name,((Number)value).intValue());
      default: return new GenericValue<Object>(name,type,value);
    }
  }

  public DataElement rowValue(String name,DataType2 type,Object value) {return create(name,type,value);}

  /**
   * Reads a value written as JSON text: null, true, false, an integral number (Integer, or Long
   * when it does not fit an int) or any other text as a string.
   */
  public DataElement parse(String name,String text)
  { switch(text)
    { case "null": return createNull(name);
      case "true": return createTrue(name);
      case "false": return createFalse(name);
      default:
        try
        { long l=Long.parseLong(text);
          return l==(int)l?createInteger(name,(int)l):createLong(name,l);
        }
        catch(NumberFormatException e)
        { return createString(name,text);
        }
    }
  }
}
