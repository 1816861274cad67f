/*
 * Holds a named long of the BigInt type. appendTo writes the name only when asked, then the plain
 * decimal digits; toString gives a name:BigInt:value form.
 */
package dratalix.phoenix6_00_1096.api.data;

import dratalix.phoenix6_00_1096.api.type.DataType2;

public class BigIntValue extends DataElement implements TypedValue
{ private long bigValue;
   BigIntValue(String name,long value){super(name); bigValue=value;}
   @Override
   public DataType2 getType() {return DataType2.BigInt;}
   /**
    * Boxes the stored primitive on each call, so getData hands callers a Long rather than the raw
    * long.
    */
   public Long getBigValue()  {return bigValue;}
   @Override
   public StringBuilder appendTo(StringBuilder sb, boolean withName)
   { if(withName)appendName(sb); sb.append(bigValue); return sb;
   }
   
   @Override
   public String toString() 
   { return _name+":BigInt:"+bigValue;
   }
   @Override
   public Object getData() {return getBigValue();}
}
