/*
 * A JSON array value: Container holds and writes the elements, while this class reports the List
 * type and builds a name:List:[...] debug text.
 */
package dratalix.phoenix6_00_1096.api.data;

import dratalix.phoenix6_00_1096.api.type.DataType2;

/**
 * A JSON array.
 */
public class DataList extends Container
{ public DataList(String name) {super(name);}

  @Override
  public DataType2 getType() {return DataType2.List;}

  public int getCount() {return size();}

  public DataElement getItem(int i) {return get(i);}

  @Override
  public String toString()
  { StringBuilder sb=new StringBuilder();
    sb.append(_name).append(":List:[");
    for(int i=0;i<elements.size();++i)
    { if(i>0) sb.append(',');
      // Each element uses its own toString here, not the JSON appendTo.
      sb.append(elements.get(i));
    }
    return sb.append(']').toString();
  }
}
