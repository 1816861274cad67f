/*
 * Holds a named string of the VarChar type. appendTo emits it through appendQuoted, while toString
 * wraps it in guillemets after the name and type.
 */
package dratalix.phoenix6_00_1096.api.data;

import dratalix.phoenix6_00_1096.api.type.DataType2;

public class VarCharValue extends DataElement implements TypedValue<String>
{ private String stringValue;
  
  VarCharValue(String name,String s)
  { super(name); stringValue=s;
  }
  @Override
  public DataType2 getType() {return DataType2.VarChar;}
  @Override
  public String getData() {return stringValue;}
  @Override
  public StringBuilder appendTo(StringBuilder sb, boolean withName)
  {
     if(withName)appendName(sb);
     // Quoting goes through appendQuoted, the same helper GenericValue uses for 'c' types.
     appendQuoted(sb,stringValue); 
     return sb;
  }
  @Override
  public String toString() 
   {  return _name+":VarChar:\u00ab"+stringValue+'\u00bb';
   }
}
