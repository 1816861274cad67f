/*
 * Stores a byte as the TINYINT tag plus the raw signed byte, and a null as the NULL tag alone,
 * reading both back after checking the tag.
 */
package dratalix.phoenix6_00_1096.sql.typesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

import dratalix.phoenix6_00_1096.sql.error.SqlErrors;

public class ByteCodec extends AbstractCodec {

  @Override
  public void write(BufferedOutputStream out, Object o) throws IOException {
    if(null == o) {
      writeShort(out, (short) Types.NULL);
    } else {
      Byte v = (Byte) o;
      writeShort(out, (short) Types.TINYINT);
      writeByte(out, v);
    }
  }

  @Override
  public Object read(BufferedInputStream in) throws IOException {
    short t = readShort(in);
    if(Types.NULL == t)
      return null;
    if(Types.TINYINT != t)
      throw SqlErrors.createException(452, "Persistence file corruption");

    // The byte comes back boxed as a Byte, matching what write casts to.
    return readByte(in);
  }

  @Override
  public int compare(Object a, Object b) {
    // Signed order, so (byte) 0xFF, which is -1, sorts before 0.
    return ((Byte) a).compareTo((Byte) b);
  }
}
