package dratalix.phoenix6_00_1096.api.data;

import dratalix.phoenix6_00_1096.api.type.DataType2;

/**
 * A named value read from a response: a JSON value with the name of its member. appendTo writes
 * it back as JSON text.
 */
public abstract class DataElement
{ protected String _name;

  protected DataElement(String name)
  { _name=name;
  }

  public String getName() {return _name;}

  public abstract DataType2 getType();

  /**
   * Appends the value as JSON text, preceded by "name": when withName is set.
   */
  public abstract StringBuilder appendTo(StringBuilder sb, boolean withName);

  protected void appendName(StringBuilder sb)
  { appendQuoted(sb,_name==null?"":_name);
    sb.append(':');
  }

  /**
   * Appends the text as a JSON string: quoted, with quotes, backslashes and control characters
   * escaped.
   */
  protected void appendQuoted(StringBuilder sb, String s)
  { sb.append('"');
    for(int i=0;i<s.length();++i)
    { char c=s.charAt(i);
      switch(c)
      { case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default:
          if(c<0x20) sb.append(String.format("\\u%04x",(int)c));
          else sb.append(c);
      }
    }
    sb.append('"');
  }
}
