/*
 * Stores a timestamp as the TIMESTAMP tag, its seconds as an eight-byte long and its nanoseconds
 * as a four-byte int, 14 bytes per non-null entry, and a null as the NULL tag alone.
 */
package dratalix.phoenix6_00_1096.sql.typesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

import dratalix.phoenix6_00_1096.sql.error.SqlErrors;
import dratalix.phoenix6_00_1096.sql.types.TimestampValue;

public class TimestampCodec extends AbstractCodec {

  @Override
  public void write(BufferedOutputStream out, Object o) throws IOException {
    if(null == o) {
      writeShort(out, (short) Types.NULL);
    } else {
      TimestampValue v = (TimestampValue) o;
      writeShort(out, (short) Types.TIMESTAMP);
      writeLong(out, v.getSeconds());
      writeInt(out, v.getNanos());
    }
  }

  @Override
  public Object read(BufferedInputStream in) throws IOException {
    short t = readShort(in);
    if(Types.NULL == t)
      return null;
    if(Types.TIMESTAMP != t)
      throw SqlErrors.createException(452, "Persistence file corruption");

    // Arguments evaluate left to right, so the long seconds are read before the int nanoseconds,
    // matching write.
    return new TimestampValue(readLong(in), readInt(in));
  }

  @Override
  public int compare(Object a, Object b) {
    return ((TimestampValue) a).compareTo((TimestampValue) b);
  }
}
