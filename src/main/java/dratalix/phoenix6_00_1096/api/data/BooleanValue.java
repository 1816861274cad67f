/*
 * Represents a named Boolean element that only ever carries true: getBooleanValue, getData,
 * appendTo and toString all report true.
 */
package dratalix.phoenix6_00_1096.api.data;

import dratalix.phoenix6_00_1096.api.type.DataType2;

public class BooleanValue extends DataElement implements TypedValue
{
   /**
    * Takes no value argument, so the name is the only state given at construction.
    */
   BooleanValue(String name){super(name);};

   @Override
   public DataType2 getType() { return DataType2.Boolean;}
   public Boolean getBooleanValue() { return true;}
   
   @Override
   public StringBuilder appendTo(StringBuilder sb, boolean withName)
   {  if(withName) appendName(sb); return sb.append("true");
   }
   
   @Override
   public String  toString() { return _name+":Boolean:true"; }

   @Override
   public Object getData() {return getBooleanValue();}
}
