package dratalix.phoenix6_00_1096.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection value (list, set or map) of unnamed elements.
 */
public abstract class Container extends DataElement
{ protected final ArrayList<DataElement> elements=new ArrayList<DataElement>();

  protected Container(String name) {super(name);}

  public void addElement(DataElement de) {elements.add(de);}

  public DataElement get(int i) {return elements.get(i);}

  public int size() {return elements.size();}

  public List<DataElement> getElements() {return elements;}

  /**
   * Writes a JSON array of the elements, e.g. [1,"x"].
   */
  @Override
  public StringBuilder appendTo(StringBuilder sb, boolean withName)
  { if(withName)appendName(sb);
    sb.append('[');
    for(int i=0;i<elements.size();++i)
    { if(i>0) sb.append(',');
      elements.get(i).appendTo(sb,false);
    }
    return sb.append(']');
  }
}
