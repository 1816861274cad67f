/*
 * Stores a byte array as the VARBINARY tag, a four-byte length and the raw bytes, or a null as the
 * NULL tag alone.
 */
package dratalix.phoenix6_00_1096.sql.typesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;
import java.util.Arrays;

import dratalix.phoenix6_00_1096.sql.error.SqlErrors;
import dratalix.phoenix6_00_1096.sql.types.BinaryValue;

public class BytesCodec extends AbstractCodec {

  @Override
  public void write(BufferedOutputStream out, Object o) throws IOException {
    if(null == o) {
      writeShort(out, (short) Types.NULL);
    } else {
      BinaryValue v = (BinaryValue) o;
      writeShort(out, (short) Types.VARBINARY);
      writeInt(out, v.getBytes().length);
      out.write(v.getBytes());
    }
  }

  @Override
  public Object read(BufferedInputStream in) throws IOException {
    short t = readShort(in);
    if(Types.NULL == t)
      return null;
    if(Types.VARBINARY != t)
      throw SqlErrors.createException(452, "Persistence file corruption");

    int len = readInt(in);
    // Payloads of up to 8 bytes are read into the scratch array, so the copy below keeps the
    // returned value from changing on the next read.
    byte buffer[] = len <= scratch.length ? scratch : new byte[len];
    if(in.readNBytes(buffer, 0, len) < len)
      throw SqlErrors.createException(452, "Persistence file corruption");
    return new BinaryValue(Arrays.copyOf(buffer, len), true);
  }

  @Override
  public int compare(Object a, Object b) {
    byte v1[] = ((BinaryValue) a).getBytes();
    byte v2[] = ((BinaryValue) b).getBytes();

    int l = v1.length;
    if(l > v2.length)
      l = v2.length;
    for(int i = 0; i < l; i++) {
      // Bytes compare unsigned: 0x01 against 0xFF gives 1 - 255 = -254, so 0xFF sorts last
      // although it is -1 as a Java byte.
      int r = (v1[i] & 0xff) - (v2[i] & 0xff);
      if(r != 0)
        return r;
    }
    // With an equal common prefix the shorter array is smaller: {1, 2} against {1, 2, 3} returns
    // -1.
    return v1.length - v2.length;
  }
}
