package dratalix.phoenix6_00_1096.api.data;

import java.util.ArrayList;

/**
 * A value made of fields kept by position (a JSON object, a row or a tuple). A field's name is
 * the name of its element.
 */
public abstract class Compound extends DataElement
{ protected final ArrayList<DataElement> elements;

  protected Compound(String name)
  { super(name);
    elements=new ArrayList<DataElement>();
  }

  /**
   * Starts with len empty (null) fields.
   */
  protected Compound(String name,int len)
  { super(name);
    elements=new ArrayList<DataElement>(len);
    while(elements.size()<len) elements.add(null);
  }

  public int fieldCount() {return elements.size();}

  public int getFieldCount() {return fieldCount();}

  /**
   * @return the field at the position, or null past the last field
   */
  public DataElement getFieldAt(int i) {return i<elements.size()?elements.get(i):null;}

  public DataElement getField(int i) {return getFieldAt(i);}

  public DataElement getValue(int i) {return getFieldAt(i);}

  public DataElement getElement(int i) {return getFieldAt(i);}

  /**
   * @return the first field of that name, or null
   */
  public DataElement getField(String name)
  { for(DataElement de:elements)
      if(de!=null && name.equals(de._name)) return de;
    return null;
  }

  /**
   * @return all fields as a map from field name to field, the value the path element "~" selects
   */
  public DataElement getTildeElement()
  { MapValue map=new MapValue("~");
    for(DataElement de:elements)
      if(de!=null) map.put(new VarCharValue("",de._name),de);
    return map;
  }

  /**
   * Sets the field at the position, adding empty fields before it as needed.
   */
  public void setElement(int i,DataElement de)
  { while(elements.size()<=i) elements.add(null);
    elements.set(i,de);
  }

  public void set(int i,DataElement de) {setElement(i,de);}

  /**
   * Writes a JSON object of the named fields, e.g. {"a":1,"b":"x"}.
   */
  @Override
  public StringBuilder appendTo(StringBuilder sb, boolean withName)
  { if(withName)appendName(sb);
    sb.append('{');
    boolean first=true;
    for(int i=0;i<elements.size();++i)
    { DataElement de=elements.get(i);
      if(de==null) continue;
      if(!first) sb.append(',');
      first=false;
      de.appendTo(sb,true);
    }
    return sb.append('}');
  }
}
