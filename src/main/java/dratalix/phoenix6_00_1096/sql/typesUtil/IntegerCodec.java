/*
 * Stores an int as the INTEGER tag plus four big-endian bytes, and a null as the NULL tag alone;
 * reading checks the tag before the value.
 */
package dratalix.phoenix6_00_1096.sql.typesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

import dratalix.phoenix6_00_1096.sql.error.SqlErrors;

public class IntegerCodec extends AbstractCodec {

  @Override
  public void write(BufferedOutputStream out, Object o) throws IOException {
    if(null == o) {
      writeShort(out, (short) Types.NULL);
    } else {
      Integer v = (Integer) o;
      writeShort(out, (short) Types.INTEGER);
      // For example 258 is written as 00 00 01 02, so a non-null entry is 6 bytes.
      writeInt(out, v);
    }
  }

  @Override
  public Object read(BufferedInputStream in) throws IOException {
    short t = readShort(in);
    if(Types.NULL == t)
      return null;
    if(Types.INTEGER != t)
      throw SqlErrors.createException(452, "Persistence file corruption");

    return Integer.valueOf(readInt(in));
  }

  @Override
  public int compare(Object a, Object b) {
    return ((Integer) a).compareTo((Integer) b);
  }
}
