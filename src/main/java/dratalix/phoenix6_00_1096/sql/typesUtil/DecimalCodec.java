/*
 * Stores a BigDecimal as the DECIMAL tag, its scale, a byte length and the UTF-16 bytes of its
 * plain string, and a null as the NULL tag alone.
 */
package dratalix.phoenix6_00_1096.sql.typesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Types;

import dratalix.phoenix6_00_1096.sql.error.SqlErrors;

public class DecimalCodec extends AbstractCodec {

  @Override
  public void write(BufferedOutputStream out, Object o) throws IOException {
    if(null == o) {
      writeShort(out, (short) Types.NULL);
    } else {
      BigDecimal v = (BigDecimal) o;
      writeShort(out, (short) Types.DECIMAL);
      // The scale is kept separately because the plain string loses a negative scale: 1E+3 prints
      // as 1000, which parses back with scale 0 until setScale restores it.
      writeInt(out, v.scale());
      // The encoder adds a two-byte byte-order mark, so 1.50 takes 2 + 4 × 2 = 10 bytes, too many
      // for the scratch array.
      byte buffer[] = v.toPlainString().getBytes("UTF16");
      writeInt(out, buffer.length);
      out.write(buffer);
    }
  }

  @Override
  public Object read(BufferedInputStream in) throws IOException {
    short t = readShort(in);
    if(Types.NULL == t)
      return null;
    if(Types.DECIMAL != t)
      throw SqlErrors.createException(452, "Persistence file corruption");

    int scale = readInt(in);
    int len = readInt(in);
    byte buffer[] = len <= scratch.length ? scratch : new byte[len];
    if(in.readNBytes(buffer, 0, len) < len)
      throw SqlErrors.createException(452, "Persistence file corruption");
    return new BigDecimal(new String(buffer, 0, len, "UTF16")).setScale(scale);
  }

  @Override
  public int compare(Object a, Object b) {
    return ((BigDecimal) a).compareTo((BigDecimal) b);
  }
}
