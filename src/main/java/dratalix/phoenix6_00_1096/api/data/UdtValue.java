package dratalix.phoenix6_00_1096.api.data;

import dratalix.phoenix6_00_1096.api.type.DataType2;

@SuppressWarnings("serial")
public class UdtValue extends Compound
{
  public UdtValue(String name) { super(name); }

  public UdtValue(String name,int len) {super(name,len); }

  @Override
  public DataType2 getType() { return DataType2.UDT; }

  /**
   * A UDT of one field only wraps that field's value.
   *
   * @return the single field, or this UDT
   */
  public DataElement unwrap() { return elements.size()==1?elements.get(0):this; }

  @Override
  public String toString()
  { StringBuilder sb=new StringBuilder();
    sb.append(_name).append(":UDT:{");
    boolean first=true;
    for(DataElement de:elements)
    { if(first)first=false;
      else sb.append(',');
      // Each element's toString already begins with its name, so an element a holding 1 prints as
      // a=a:Int:1.
      sb.append(de._name).append('=').append(de.toString());
    }
    sb.append('}');
    return sb.toString();
  }
}
