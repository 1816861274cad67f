/*
 * Wraps a named value of any DataType2 together with that type, and renders it by the type's
 * character code. Null data prints as null, 'c' values are quoted, 'x' values are cast to
 * BinaryValue and encoded, and every other value uses its toString.
 */
package dratalix.phoenix6_00_1096.api.data;

import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.type.HexValue;
import dratalix.phoenix6_00_1096.sql.types.BinaryValue;

public class GenericValue<T> extends DataElement implements TypedValue<T>
{ private DataType2 type;
  private T _data;
  
  GenericValue(String name,DataType2 type,T data)
  { super(name);
    _data = data;
    this.type = type;
  }
  
  @Override
  public DataType2 getType() {return type;}
  @Override
  public T getData() { return _data;}
  @Override
  public StringBuilder appendTo(StringBuilder sb, boolean withName)
  {  if(withName) appendName(sb);
     // '_' stands for a null value
     switch(_data==null?'_':type.getTypeChar())
     { case '_': sb.append("null"); break;
       case 'c':appendQuoted(sb,_data.toString()); break;
       // Binary data must be a BinaryValue. Its bytes are written as a quoted base64 string.
       case 'x':
         byte[] bytes=((BinaryValue)_data).getBytes();
         sb.append('"').append(HexValue.encode(bytes)).append('"');
         break;
       default: sb.append(_data.toString()); break;
     }
     return sb;
  }
  
  @Override
  public String toString() 
   {  return _name+":"+type.name()+":\u00ab"+_data+'\u00bb';
   }
 }
