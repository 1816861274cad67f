/*
 * Stores a double as the DOUBLE tag plus its 64-bit IEEE pattern, and a null as the NULL tag
 * alone.
 */
package dratalix.phoenix6_00_1096.sql.typesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

import dratalix.phoenix6_00_1096.sql.error.SqlErrors;

public class DoubleCodec extends AbstractCodec {

  @Override
  public void write(BufferedOutputStream out, Object o) throws IOException {
    if(null == o) {
      writeShort(out, (short) Types.NULL);
    } else {
      Double v = (Double) o;
      // doubleToLongBits maps every NaN to one canonical pattern, so the exact NaN bits are not
      // kept.
      long lv = Double.doubleToLongBits(v);
      writeShort(out, (short) Types.DOUBLE);
      writeLong(out, lv);
    }
  }

  @Override
  public Object read(BufferedInputStream in) throws IOException {
    short t = readShort(in);
    if(Types.NULL == t)
      return null;
    if(Types.DOUBLE != t)
      throw SqlErrors.createException(452, "Persistence file corruption");

    return Double.longBitsToDouble(readLong(in));
  }

  @Override
  public int compare(Object a, Object b) {
    // Double.compareTo ranks -0.0 below 0.0 and NaN above all other values.
    return ((Double) a).compareTo((Double) b);
  }
}
