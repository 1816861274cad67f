/*
 * Decodes the values that BinaryRowOutput encodes: big-endian integers, length-prefixed byte
 * arrays and UTF-8 strings, and tagged values whose tags are the writer's constants. Reads work on
 * the window of buffer between pos and end. readBlock fills that window from a stream, and every
 * read first checks that enough bytes remain, failing with EOFException otherwise. An input built
 * on an output shares that output's buffer, and resetBlock fetches it again in case the output has
 * since replaced it. Subclasses decode dates, times, timestamps and decimals.
 */
package dratalix.phoenix6_00_1096.sql.rowio;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import dratalix.phoenix6_00_1096.sql.types.BaseTimeValue;
import dratalix.phoenix6_00_1096.sql.types.BaseTimestampValue;
import dratalix.phoenix6_00_1096.sql.types.BaseColumnType;

/**
 * Binary row input of the message frames, the reverse of {@link BinaryRowOutput}. The temporal and decimal
 * decodings belong to the subclass.
 */
public abstract class BinaryRowInput {

    /**
     * The bytes from pos up to end are the unread part of the current block; pos only moves
     * forward as values are read.
     */
    protected byte[] buffer;
    protected int pos;
    protected int end;
    /** the output whose buffer this input reads, when it shares one */
    private final BinaryRowOutput source;
    protected InputStream inputStream;
    protected boolean streaming;

    public BinaryRowInput(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.pos = offset;
        this.end = offset + length;
        this.source = null;
    }

    /**
     * Starts with an empty window (end 0), so any read fails until readBlock sets the block's
     * size.
     */
    public BinaryRowInput(BinaryRowOutput out) {
        this.source = out;
        this.buffer = out.getBuffer();
        this.pos = 0;
        this.end = 0;
    }

    protected abstract BaseTimeValue readTime(BaseColumnType type) throws IOException;

    protected abstract BaseTimestampValue readDate(BaseColumnType type) throws IOException;

    protected abstract BaseTimestampValue readTimestamp(BaseColumnType type) throws IOException;

    protected abstract BigDecimal readDecimal(BaseColumnType type) throws IOException;

    /**
     * Checks only; pos is left unchanged when the EOFException is thrown.
     */
    private void need(int n) throws IOException {
        if (pos + n > end)
            throw new EOFException();
    }

    public int readUnsignedByte() throws IOException {
        need(1);
        // The mask turns the signed byte into 0..255, so 0xFF reads as 255 rather than -1.
        return buffer[pos++] & 0xFF;
    }

    public byte readByte() throws IOException {
        need(1);
        return buffer[pos++];
    }

    public int readInt() throws IOException {
        need(4);
        // Big-endian, the same order writeInt writes: the first byte holds the highest bits.
        int v = ((buffer[pos] & 0xFF) << 24) | ((buffer[pos + 1] & 0xFF) << 16)
                | ((buffer[pos + 2] & 0xFF) << 8) | (buffer[pos + 3] & 0xFF);
        pos += 4;
        return v;
    }

    public long readLong() throws IOException {
        // Java evaluates the left operand first, so the high word is read before the low one; the
        // mask keeps the low word's sign from spilling into the high bits.
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    public byte[] readByteArray() throws IOException {
        int length = readInt();
        need(length);
        byte[] bytes = new byte[length];
        System.arraycopy(buffer, pos, bytes, 0, length);
        pos += length;
        return bytes;
    }

    public String readString() throws IOException {
        // A length of -1 is how writeString marks null, so a null round-trips apart from the empty
        // string, whose length is 0.
        int length = readInt();
        if (length < 0)
            return null;
        need(length);
        String s = new String(buffer, pos, length, StandardCharsets.UTF_8);
        pos += length;
        return s;
    }

    /** Reads a value written by {@link BinaryRowOutput#writeData}. */
    public Object readData(BaseColumnType type) throws IOException {
        // The tag is read as a signed byte, which is fine because every tag the writer uses is
        // between 0 and 14.
        int tag = readByte();
        switch (tag) {
        case BinaryRowOutput.NULL:
            return null;
        case BinaryRowOutput.STRING:
            return readString();
        case BinaryRowOutput.INT:
            return readInt();
        case BinaryRowOutput.LONG:
            return readLong();
        case BinaryRowOutput.SHORT:
            // The writer stores a short as a 4-byte int, so it is narrowed back here.
            return (short) readInt();
        case BinaryRowOutput.BYTE:
            return readByte();
        case BinaryRowOutput.DOUBLE:
            return Double.longBitsToDouble(readLong());
        case BinaryRowOutput.FLOAT:
            return Float.intBitsToFloat(readInt());
        case BinaryRowOutput.BOOLEAN:
            // Any non-zero byte reads as true; the writer only writes 1 or 0.
            return readByte() != 0;
        case BinaryRowOutput.DECIMAL:
            return readDecimal(type);
        case BinaryRowOutput.BYTES:
            return readByteArray();
        case BinaryRowOutput.STRINGS: {
            // A count comes first, then that many length-prefixed strings, any of which may be
            // null.
            String[] strings = new String[readInt()];
            for (int i = 0; i < strings.length; i++)
                strings[i] = readString();
            return strings;
        }
        case BinaryRowOutput.DATE:
            return readDate(type);
        case BinaryRowOutput.TIME:
            return readTime(type);
        case BinaryRowOutput.TIMESTAMP:
            return readTimestamp(type);
        default:
            // An unknown tag means the reader is out of step with the stream, so nothing after it
            // can be decoded.
            throw new IOException("unknown value tag " + tag);
        }
    }

    /**
     * Reads the rest of a frame from the stream: the type byte and the length were read already,
     * so the block holds length - 5 bytes.
     */
    public void readBlock(DataInputStream in, int length) throws IOException {
        // For example, a frame length of 105 leaves 100 bytes to read into the buffer from offset
        // 0.
        int size = length - 5;
        // The buffer is replaced only when it is too small, and then by one of exactly the needed
        // size. A replaced buffer is no longer shared with the output until resetBlock runs.
        if (buffer.length < size)
            buffer = new byte[size];
        in.readFully(buffer, 0, size);
        pos = 0;
        end = size;
    }

    /** Resets to an empty block of the given size on the shared buffer. */
    public void resetBlock(int size) {
        // The output may have grown into a new array since this input was built, so the current
        // one is fetched again.
        if (source != null)
            buffer = source.getBuffer();
        if (buffer.length < size)
            buffer = new byte[size];
        pos = 0;
        end = 0;
    }

    public void setInputStream(InputStream in) {
        inputStream = in;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }
}
