/*
 * Names a position number of type Position, reusing Positional for storage and reading it back
 * through getIntValue for toString.
 */
package dratalix.phoenix6_00_1096.api.data;

import dratalix.phoenix6_00_1096.api.type.DataType2;

public class PositionValue extends Positional
{
   PositionValue(String name, int pos) { super(name,pos); }   

   @Override
   public DataType2 getType() {return DataType2.Position;}
   @Override
   public String toString() {return _name+":Position:"+super.getIntValue();}
}
