/*
 * Stores a boolean as the two-byte BOOLEAN tag plus one byte, 1 or 0, and a null as the NULL tag
 * alone; reading checks the tag before the payload.
 */
package dratalix.phoenix6_00_1096.sql.typesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

import dratalix.phoenix6_00_1096.sql.error.SqlErrors;

public class BooleanCodec extends AbstractCodec {

  @Override
  public void write(BufferedOutputStream out, Object o) throws IOException {
    if(null == o) {
      writeShort(out, (short) Types.NULL);
    } else {
      boolean v = (Boolean) o;
      writeShort(out, (short) Types.BOOLEAN);
      writeByte(out, (byte) (v ? 1 : 0));
    }
  }

  @Override
  public Object read(BufferedInputStream in) throws IOException {
    short t = readShort(in);
    if(Types.NULL == t)
      return null;
    // Any other tag means the stream is not positioned at a boolean entry, so it is rejected
    // rather than misread.
    if(Types.BOOLEAN != t)
      throw SqlErrors.createException(452, "Persistence file corruption");

    // Any nonzero byte reads as true.
    return readByte(in) != 0 ? true : false;
  }

  @Override
  public int compare(Object a, Object b) {
    return ((Boolean) a).compareTo((Boolean) b);
  }
}
