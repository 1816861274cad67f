/*
 * Stores a time as the TIME tag followed by its seconds and nanoseconds as two four-byte ints, and
 * a null as the NULL tag alone.
 */
package dratalix.phoenix6_00_1096.sql.typesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

import dratalix.phoenix6_00_1096.sql.error.SqlErrors;
import dratalix.phoenix6_00_1096.sql.types.TimeValue;

public class TimeCodec extends AbstractCodec {

  @Override
  public void write(BufferedOutputStream out, Object o) throws IOException {
    if(null == o) {
      writeShort(out, (short) Types.NULL);
    } else {
      TimeValue v = (TimeValue) o;
      writeShort(out, (short) Types.TIME);
      writeInt(out, v.getSeconds());
      writeInt(out, v.getNanos());
    }
  }

  @Override
  public Object read(BufferedInputStream in) throws IOException {
    short t = readShort(in);
    if(Types.NULL == t)
      return null;
    if(Types.TIME != t)
      throw SqlErrors.createException(452, "Persistence file corruption");

    // Java evaluates arguments left to right, so seconds are read before nanoseconds, the order
    // write used.
    return new TimeValue(readInt(in), readInt(in));
  }

  @Override
  public int compare(Object a, Object b) {
    return ((TimeValue) a).compareTo((TimeValue) b);
  }
}
