/*
 * Models a named map as a Container of two-slot UDT entries, with the key in slot KEY and the
 * value in slot VALUE. put builds each entry, and both render methods read the slots back by those
 * indexes.
 */
package dratalix.phoenix6_00_1096.api.data;

import dratalix.phoenix6_00_1096.api.type.DataType2;

@SuppressWarnings("serial")
public class MapValue extends Container
{ public static final String KEY_NAME="KEY"
    ,VALUE_NAME="VALUE"
    ;
  /**
   * Slot indexes inside each entry UDT; put, appendTo and toString all depend on them agreeing.
   */
  static final int KEY=0,VALUE=1;
  public MapValue(String name)
   { super(name);
   }
   @Override
   public DataType2 getType()
   { return DataType2.Map;
   }

   // Each entry is stored as a two-element UDT holding key and value.
   public void put(DataElement key, DataElement value)
   { UdtValue udt=new UdtValue("",2);
     udt.setElement(KEY,key); udt.setElement(VALUE,value); 
     addElement(udt);
   }

   @Override
   public StringBuilder appendTo(StringBuilder sb, boolean withName)
   { int len=elements.size();
     // An empty map appends nothing at all, not even its name; a map with one entry a to 1 gives
     // {a:1} after the optional name.
     if(len>0)
      { if(withName) appendName(sb);
        sb.append('{');
        for(int i=0;i<len;++i)
        { if(i>0) sb.append(',');
          ((UdtValue)elements.get(i)).getElement(KEY).appendTo(sb,false);
          sb.append(':');
          ((UdtValue)elements.get(i)).getElement(VALUE).appendTo(sb,false);          
        }
        sb.append('}');
      }
     return sb;
   }
   
   @Override
   public String toString() 
   { StringBuilder sb=new StringBuilder();
     sb.append(_name).append(":Map:[");
     for(int i=0;i<elements.size();++i)
     { if(i>0) sb.append(',');
       sb.append(((UdtValue)elements.get(i)).getElement(KEY).toString()).append(':');
       sb.append(((UdtValue)elements.get(i)).getElement(VALUE).toString());
     }
     sb.append(']');
     return sb.toString();
   }
}
