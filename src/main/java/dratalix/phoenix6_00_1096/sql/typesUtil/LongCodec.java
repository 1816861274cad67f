/*
 * Stores a long as the BIGINT tag plus eight big-endian bytes, and a null as the NULL tag alone,
 * so each non-null entry takes 10 bytes.
 */
package dratalix.phoenix6_00_1096.sql.typesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

import dratalix.phoenix6_00_1096.sql.error.SqlErrors;

public class LongCodec extends AbstractCodec {

  @Override
  public void write(BufferedOutputStream out, Object o) throws IOException {
    if(null == o) {
      writeShort(out, (short) Types.NULL);
    } else {
      Long v = (Long) o;
      writeShort(out, (short) Types.BIGINT);
      writeLong(out, v);
    }
  }

  @Override
  public Object read(BufferedInputStream in) throws IOException {
    short t = readShort(in);
    if(Types.NULL == t)
      return null;
    // A mismatched tag means the stream is not positioned at a long entry, so it fails instead of
    // misreading.
    if(Types.BIGINT != t)
      throw SqlErrors.createException(452, "Persistence file corruption");

    return Long.valueOf(readLong(in));
  }

  @Override
  public int compare(Object a, Object b) {
    return ((Long) a).compareTo((Long) b);
  }
}
