/*
 * Reads and writes big-endian primitives for the codecs' persistence format, staging each
 * multi-byte value in one 8-byte scratch array per instance. Subclasses write a two-byte type tag
 * and a payload through these helpers and read them back in the same order; every call overwrites
 * the scratch bytes.
 */
package dratalix.phoenix6_00_1096.sql.typesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;

import dratalix.phoenix6_00_1096.sql.types.ColumnType;

public abstract class AbstractCodec implements Codec {
  /**
   * Sized for a long, the widest primitive; subclasses also reuse it for payloads of up to 8
   * bytes.
   */
  final byte scratch[] = new byte[8];
  final ColumnType collator;

  public AbstractCodec(ColumnType collator) {
    this.collator = collator;
  }

  public AbstractCodec() {
    collator = null;
  }

  void writeByte(BufferedOutputStream out, byte b) throws IOException {
    out.write(b);
  }

  private void readScratch(BufferedInputStream in, int len) throws IOException {
    // A short count from readNBytes means the stream ended mid-value.
    if (in.readNBytes(scratch, 0, len) < len) {
      throw new EOFException();
    }
  }

  byte readByte(BufferedInputStream in) throws IOException {
    readScratch(in, 1);
    return scratch[0];
  }

  void writeShort(BufferedOutputStream out, short s) throws IOException {
    scratch[0] = (byte) ((s >> 8) & 0xff);
    scratch[1] = (byte) (s & 0xff);
    out.write(scratch, 0, 2);
  }

  short readShort(BufferedInputStream in) throws IOException {
    readScratch(in, 2);
    // Masking stops sign extension: bytes 0x01, 0x02 give (1 << 8) + 2 = 258.
    return (short) (((scratch[0] & 0xff) << 8) + (scratch[1] & 0xff));
  }

  void writeInt(BufferedOutputStream out, int i) throws IOException {
    scratch[0] = (byte) ((i >> 24) & 0xff);
    scratch[1] = (byte) ((i >> 16) & 0xff);
    scratch[2] = (byte) ((i >> 8) & 0xff);
    scratch[3] = (byte) (i & 0xff);
    out.write(scratch, 0, 4);
  }

  int readInt(BufferedInputStream in) throws IOException {
    readScratch(in, 4);
    return ((scratch[0] & 0xff) << 24) + ((scratch[1] & 0xff) << 16) + ((scratch[2] & 0xff) << 8) + (scratch[3] & 0xff);
  }

  void writeLong(BufferedOutputStream out, long l) throws IOException {
    scratch[0] = (byte) ((l >> 56) & 0xff);
    scratch[1] = (byte) ((l >> 48) & 0xff);
    scratch[2] = (byte) ((l >> 40) & 0xff);
    scratch[3] = (byte) ((l >> 32) & 0xff);
    scratch[4] = (byte) ((l >> 24) & 0xff);
    scratch[5] = (byte) ((l >> 16) & 0xff);
    scratch[6] = (byte) ((l >> 8) & 0xff);
    scratch[7] = (byte) (l & 0xff);
    out.write(scratch, 0, 8);
  }

  long readLong(BufferedInputStream in) throws IOException {
    // Operands evaluate left to right, so the high word is read first; masking the low word keeps
    // a negative int from setting the upper 32 bits.
    return ((long) readInt(in)) << 32 | (long) readInt(in) & 0xFFFFFFFFL;
  }
}
