/*
 * Represents a named null: its type is Null, getData yields null, and both renderings print the
 * literal null, with appendTo writing the name first only when asked.
 */
package dratalix.phoenix6_00_1096.api.data;

import dratalix.phoenix6_00_1096.api.type.DataType2;

public class NullValue extends DataElement implements TypedValue<Object>
{  NullValue(String name){super(name);}
   
   @Override
   public DataType2 getType() { return DataType2.Null;}
   @Override
   public Object getData() { return null;}
   @Override
   public StringBuilder appendTo(StringBuilder sb, boolean withName)
   { if(withName) appendName(sb); sb.append("null"); return sb;
   }
   @Override
   public String toString() 
   { return _name+":Null:null";
   }
   
}
