/*
 * Represents a named Tuple compound, optionally created with a given length. appendTo renders it
 * as a bracketed comma list in which null slots print as null; toString uses parentheses.
 */
package dratalix.phoenix6_00_1096.api.data;

import dratalix.phoenix6_00_1096.api.type.DataType2;

@SuppressWarnings("serial")
public class TupleValue extends Compound
{ public TupleValue(String name) { super(name); }
  public TupleValue(String name,int len) {super(name,len); }

  @Override
  public DataType2 getType() { return DataType2.Tuple; }

  @Override
  public StringBuilder appendTo(StringBuilder sb, boolean withName)
  { if(withName)appendName(sb);
    sb.append('[');
    // Element 0 is handled before the loop so commas go only between items, and it is read
    // unconditionally, so the tuple must hold at least one slot; elements 1 and null give
    // [1,null].
    DataElement de=elements.get(0);
    StringBuilder sbe=de==null?sb.append("null"):de.appendTo(sb, false);

    for(int i=1;i<elements.size();++i)
    { sbe.append(',');
      de=elements.get(i);
      // A null slot prints as null instead of being dereferenced.
      if(de==null) sbe.append("null"); else de.appendTo(sbe, false);
    }
    sbe.append(']');
    return sbe;
  }

  @Override
  public String toString()
  { StringBuilder sb=new StringBuilder();
    sb.append(_name).append(":Tuple:(");
    boolean first=true;
    for(DataElement de:elements)
    { if(first)first=false;
      else sb.append(',');
      sb.append(de.toString());
    }
    sb.append(')');
    return sb.toString();
  }
}
