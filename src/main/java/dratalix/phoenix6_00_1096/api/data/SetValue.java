/*
 * Represents a named Set container whose toString lists the elements from getElements,
 * comma-separated between angle brackets. appendTo is inherited.
 */
package dratalix.phoenix6_00_1096.api.data;

import dratalix.phoenix6_00_1096.api.type.DataType2;

@SuppressWarnings("rawtypes")
public class SetValue extends Container
{ public SetValue(String n){super(n);}

  @Override
  public DataType2 getType() {return DataType2.Set;}
 
  @Override
  public String toString()
  { StringBuilder sb= new StringBuilder();
    sb.append(_name).append(":Set:<");
    // The first flag puts commas only between elements, so an empty set prints as its name
    // followed by :Set:<>.
    boolean first=true;
    for(DataElement e : getElements())
    { if(first)first=false;
      else sb.append(',');
      sb.append(e.toString());
    }
    sb.append('>');
    return sb.toString();
  }

}
