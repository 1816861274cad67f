/*
 * Represents a Row compound whose toString lists each element's own toString form, comma-separated
 * inside braces after the name.
 */
package dratalix.phoenix6_00_1096.api.data;

import dratalix.phoenix6_00_1096.api.type.DataType2;

@SuppressWarnings("serial")
public class RowValue extends Compound
{
  public RowValue()
  { super(null);
  }

  @Override
  public DataType2 getType() {return DataType2.Row;}

  @Override
  public String toString()
  { StringBuilder sb=new StringBuilder();
    sb.append(_name).append(":Row:{");
    boolean first=true;
    for(DataElement de:elements)
    { if(first)first=false;
      else sb.append(',');
      sb.append(de.toString());
    }
    sb.append('}');
    return sb.toString();
  }
}
