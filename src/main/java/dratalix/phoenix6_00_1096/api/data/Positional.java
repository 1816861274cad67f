package dratalix.phoenix6_00_1096.api.data;

/**
 * A value that is a position: the index of an element in its collection.
 */
public abstract class Positional extends DataElement implements TypedValue<Integer>
{ private final int position;

  protected Positional(String name,int position)
  { super(name);
    this.position=position;
  }

  public Integer getIntValue() {return position;}

  @Override
  public Integer getData() {return getIntValue();}

  @Override
  public StringBuilder appendTo(StringBuilder sb, boolean withName)
  { if(withName)appendName(sb);
    return sb.append(position);
  }
}
