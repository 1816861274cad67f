/*
 * Stores a string as the VARCHAR tag, its UTF-16 byte length and those bytes, and a null as the
 * NULL tag alone; comparison uses the column type given to the constructor when it is not null.
 */
package dratalix.phoenix6_00_1096.sql.typesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.sql.Types;

import dratalix.phoenix6_00_1096.sql.error.SqlErrors;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

public class StringCodec extends AbstractCodec {

  public StringCodec(ColumnType t) {
    super(t);
  }

  @Override
  public void write(BufferedOutputStream out, Object o) throws IOException {
    if(null == o) {
      writeShort(out, (short) Types.NULL);
    } else {
      String v = (String) o;
      writeShort(out, (short) Types.VARCHAR);
      byte buffer[] = v.getBytes("UTF16");
      // The length counts bytes, not characters: "ab" encodes to a two-byte byte-order mark plus 4
      // bytes, 6 in all, which fits the scratch array.
      writeInt(out, buffer.length);
      out.write(buffer);
    }
  }

  @Override
  public Object read(BufferedInputStream in) throws IOException {
    short t = readShort(in);
    if(Types.NULL == t)
      return null;
    if(Types.VARCHAR != t)
      throw SqlErrors.createException(452, "Persistence file corruption");

    int len = readInt(in);
    byte buffer[] = len <= scratch.length ? scratch : new byte[len];
    if(in.readNBytes(buffer, 0, len) < len)
      throw SqlErrors.createException(452, "Persistence file corruption");
    return new String(buffer, 0, len, "UTF16");
  }

  @Override
  public int compare(Object a, Object b) {
    // Without a collator, String.compareTo orders by UTF-16 code units.
    return this.collator != null ? collator.compare(null, a, b) : ((String) a).compareTo((String) b);
  }
}
