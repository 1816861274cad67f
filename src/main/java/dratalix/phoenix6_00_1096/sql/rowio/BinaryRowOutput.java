/*
 * Encodes values into a byte array that grows as needed: big-endian integers, length-prefixed byte
 * arrays and UTF-8 strings, and writeData's values, each preceded by a one-byte tag that
 * BinaryRowInput switches on. count marks the end of the written bytes. Every write first calls
 * ensureRoom, which may swap buffer for a larger copy, so a buffer fetched earlier with getBuffer
 * can go stale. writeLengthAt patches a frame length in place, and flush sends the bytes written
 * so far to the output stream and starts over. Subclasses encode dates, times, timestamps and
 * decimals.
 */
package dratalix.phoenix6_00_1096.sql.rowio;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import dratalix.phoenix6_00_1096.api.type.BinaryData;
import dratalix.phoenix6_00_1096.sql.types.BaseTimeValue;
import dratalix.phoenix6_00_1096.sql.types.BaseTimestampValue;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;
import dratalix.phoenix6_00_1096.sql.types.BaseColumnType;

/**
 * Binary row output of the message frames: big-endian primitives into a growing buffer. The
 * temporal and decimal encodings belong to the subclass.
 */
public abstract class BinaryRowOutput {

    // value tags of writeData
    public static final int NULL = 0, STRING = 1, INT = 2, LONG = 3, DOUBLE = 4, BOOLEAN = 5,
            DECIMAL = 6, BYTES = 7, DATE = 8, TIME = 9, TIMESTAMP = 10, SHORT = 11, FLOAT = 12,
            BYTE = 13, STRINGS = 14;

    /**
     * Only the first count bytes of buffer hold data; the rest is spare room.
     */
    protected byte[] buffer;
    protected int count;
    /** the buffer grows in steps of this many bytes at least */
    private final int scale;
    protected OutputStream outputStream;
    protected boolean streaming;

    /**
     * A scale of 1 means growth is not rounded up.
     */
    public BinaryRowOutput(byte[] buffer) {
        this.buffer = buffer;
        this.scale = 1;
    }

    public BinaryRowOutput(int size, int scale) {
        this.buffer = new byte[size];
        this.scale = scale;
    }

    protected abstract void writeDate(BaseTimestampValue value, BaseColumnType type);

    protected abstract void writeTime(BaseTimeValue value, BaseColumnType type);

    protected abstract void writeTimestamp(BaseTimestampValue value, BaseColumnType type);

    protected abstract void writeDecimal(BigDecimal value, BaseColumnType type);

    private void ensureRoom(int extra) {
        if (count + extra > buffer.length) {
            // The buffer at least doubles, and grows further if one write needs more than that.
            // The size is then rounded up to a multiple of scale. For example, with length 4096,
            // count 4090, extra 10 and scale 1000: max(8192, 4100) = 8192, and (1000 - 192) % 1000
            // = 808 gives 9000. The outer % scale adds 0 when the size is already a multiple.
            int size = Math.max(buffer.length * 2, count + extra);
            size += (scale - size % scale) % scale;
            byte[] grown = new byte[size];
            // Only the written bytes are copied; the spare room is left out.
            System.arraycopy(buffer, 0, grown, 0, count);
            buffer = grown;
        }
    }

    public void writeByte(int v) {
        ensureRoom(1);
        buffer[count++] = (byte) v;
    }

    public void writeInt(int v) {
        ensureRoom(4);
        buffer[count++] = (byte) (v >>> 24);
        buffer[count++] = (byte) (v >>> 16);
        buffer[count++] = (byte) (v >>> 8);
        buffer[count++] = (byte) v;
    }

    public void writeLong(long v) {
        writeInt((int) (v >>> 32));
        writeInt((int) v);
    }

    /** Length-prefixed bytes. */
    public void writeByteArray(byte[] bytes) {
        // The 4-byte length comes first, matching readByteArray.
        writeInt(bytes.length);
        ensureRoom(bytes.length);
        System.arraycopy(bytes, 0, buffer, count, bytes.length);
        count += bytes.length;
    }

    /** Length-prefixed UTF-8; null is written as length -1. */
    public void writeString(String s) {
        if (s == null)
            writeInt(-1);
        else
            writeByteArray(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes a tag byte and the value. DATE and TIMESTAMP values share a class, so the column's
     * type code (91 for DATE) tells them apart.
     */
    public void writeData(Object value, BaseColumnType type) {
        if (value == null) {
            writeByte(NULL);
        } else if (value instanceof String) {
            writeByte(STRING);
            writeString((String) value);
        } else if (value instanceof Integer) {
            writeByte(INT);
            writeInt((Integer) value);
        } else if (value instanceof Long) {
            writeByte(LONG);
            writeLong((Long) value);
        } else if (value instanceof Short) {
            writeByte(SHORT);
            // Shorts take a full 4-byte int; the reader narrows them back.
            writeInt((Short) value);
        } else if (value instanceof Byte) {
            writeByte(BYTE);
            writeByte((Byte) value);
        } else if (value instanceof Double) {
            writeByte(DOUBLE);
            writeLong(Double.doubleToLongBits((Double) value));
        } else if (value instanceof Float) {
            writeByte(FLOAT);
            writeInt(Float.floatToIntBits((Float) value));
        } else if (value instanceof Boolean) {
            writeByte(BOOLEAN);
            writeByte((Boolean) value ? 1 : 0);
        } else if (value instanceof BigDecimal) {
            writeByte(DECIMAL);
            writeDecimal((BigDecimal) value, type);
        } else if (value instanceof byte[]) {
            writeByte(BYTES);
            writeByteArray((byte[]) value);
        } else if (value instanceof BinaryData) {
            writeByte(BYTES);
            writeByteArray(((BinaryData) value).getBytes());
        } else if (value instanceof String[]) {
            writeByte(STRINGS);
            writeInt(((String[]) value).length);
            for (String s : (String[]) value)
                writeString(s);
        } else if (value instanceof BaseTimeValue) {
            writeByte(TIME);
            // The subclass always gets a TIME-coded type: the column's own type when its code is
            // 92, otherwise the default TIME type, including when type is null.
            writeTime((BaseTimeValue) value, ofCode(type, 92));
        } else if (value instanceof BaseTimestampValue) {
            // Only a non-null column type with code 91 selects DATE; every other timestamp value,
            // including one with no type, is written as TIMESTAMP.
            if (type != null && type.typeCode == 91) {
                writeByte(DATE);
                writeDate((BaseTimestampValue) value, type);
            } else {
                writeByte(TIMESTAMP);
                writeTimestamp((BaseTimestampValue) value, ofCode(type, 93));
            }
        } else {
            // Any other class is sent as its toString text, so the reader gets back a String, not
            // the original object.
            writeByte(STRING);
            writeString(value.toString());
        }
    }

    /** The column's type when it has the code, else the plain type of the code. */
    private static BaseColumnType ofCode(BaseColumnType type, int typeCode) {
        // Falls back to the shared default type of the code held in ColumnType.
        return type != null && type.typeCode == typeCode ? type : ColumnType.fromSqlType(typeCode);
    }

    /** Puts the frame length (the bytes written so far) at the given offset. */
    public void writeLengthAt(int offset) {
        // The 4 bytes at offset must already have been written, because this writes straight into
        // the buffer without ensureRoom.
        int v = count;
        buffer[offset] = (byte) (v >>> 24);
        buffer[offset + 1] = (byte) (v >>> 16);
        buffer[offset + 2] = (byte) (v >>> 8);
        buffer[offset + 3] = (byte) v;
    }

    public int size() {
        return count;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /** Starts over on the given buffer. */
    public void reset(byte[] newBuffer) {
        buffer = newBuffer;
        count = 0;
    }

    public void reset() {
        // Keeps the current buffer and its size for reuse.
        count = 0;
    }

    public void setOutputStream(OutputStream out) {
        outputStream = out;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    /**
     * Sends the bytes written so far to the output stream and starts over.
     */
    public void flush() throws IOException {
        // setOutputStream must have been called first. Afterwards the buffer is kept and only
        // count starts over.
        outputStream.write(buffer, 0, count);
        outputStream.flush();
        count = 0;
    }
}
