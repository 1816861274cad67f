/*
 * Stores a short as the SMALLINT tag followed by the value, each written with the same two-byte
 * helper, and a null as the NULL tag alone.
 */
package dratalix.phoenix6_00_1096.sql.typesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

import dratalix.phoenix6_00_1096.sql.error.SqlErrors;

public class ShortCodec extends AbstractCodec {

  @Override
  public void write(BufferedOutputStream out, Object o) throws IOException {
    if(null == o) {
      writeShort(out, (short) Types.NULL);
    } else {
      Short v = (Short) o;
      writeShort(out, (short) Types.SMALLINT);
      writeShort(out, v);
    }
  }

  @Override
  public Object read(BufferedInputStream in) throws IOException {
    short t = readShort(in);
    if(Types.NULL == t)
      return null;
    if(Types.SMALLINT != t)
      throw SqlErrors.createException(452, "Persistence file corruption");
    // The result is boxed as a Short, the type write and compare cast to; -2 comes back from bytes
    // FF FE.
    return readShort(in);
  }

  @Override
  public int compare(Object a, Object b) {
    return ((Short) a).compareTo((Short) b);
  }
}
