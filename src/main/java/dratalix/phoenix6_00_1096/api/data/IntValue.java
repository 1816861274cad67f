/*
 * Stores a named int under a caller-chosen DataType2, so one class can serve several types.
 * appendTo writes the bare number; toString prefixes the name and type name.
 */
package dratalix.phoenix6_00_1096.api.data;

import dratalix.phoenix6_00_1096.api.type.DataType2;

public class IntValue extends DataElement implements TypedValue
{ private DataType2 type;
  private int intValue;
  
  IntValue(String name,DataType2 type,int valueInt)
  { super(name);
    this.intValue=valueInt;
    // The type is kept exactly as given; nothing here checks that it is an integer type.
    this.type=type;
  }
  @Override
  public DataType2 getType() {return type;}
  public Integer getIntValue()  { return intValue; }
  
  @Override
  public StringBuilder appendTo(StringBuilder sb, boolean withName)
  {
    if(withName)appendName(sb);
    sb.append(intValue); 
    return sb;
  }
  
  @Override
  public String toString()
  { return _name+":"+type.name()+":"+intValue;
  }
  @Override
  public Object getData() {return getIntValue();}
  
}
