package dratalix.phoenix6_00_1096.api.core;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.TimeZone;

import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.sql.rowio.BinaryRowInput;
import dratalix.phoenix6_00_1096.sql.rowio.BinaryRowOutput;
import dratalix.phoenix6_00_1096.sql.types.BaseColumnType;
import dratalix.phoenix6_00_1096.sql.types.BaseTimeValue;
import dratalix.phoenix6_00_1096.sql.types.BaseTimestampValue;

/**
 * Row input that reads dates, times and decimals, converting dates with the
 * given calendar and the default time zone.
 */
public class CalendarRowInput extends BinaryRowInput {

    static String footprint = "$Revision$";

    public Calendar calendar;

    public CalendarRowInput(byte[] buffer, int offset, int blockLength, Calendar calendar) {
        super(buffer, offset, blockLength);

        this.calendar = calendar;
    }

    public CalendarRowInput(BinaryRowOutput rowOut, Calendar calendar) {
        super(rowOut);

        this.calendar = calendar;
    }

    /** Creates a time value based on the input stream */
    @Override
    protected BaseTimeValue readTime(BaseColumnType type)
            throws IOException {

        // Layout must match CalendarRowOutput's time writer: three unsigned bytes, then a 4-byte
        // nanos int. For 01:02:03 the total is 3 + 120 + 3600 = 3723 seconds.
        int hours   = this.readUnsignedByte();
        int minutes = this.readUnsignedByte();
        int seconds = this.readUnsignedByte();
        int nanos   = this.readInt();
        int totalSeconds = seconds + (60 * minutes) + (3600 * hours);

        return new BaseTimeValue(totalSeconds, nanos, 0);
    }

    /** Creates a date value based on the input stream */
    @Override
    protected BaseTimestampValue readDate(BaseColumnType type)
            throws IOException {

        // read date bytes
        int year  = this.readUnsignedByte() * 100 + this.readUnsignedByte();
        // The year arrives as a century byte and a remainder byte, so 20 then 24 gives 2024. The
        // month byte is 1-12.
        int month = this.readUnsignedByte() - 1;  // we pass to Calendar 0-11
        int day   = this.readUnsignedByte();
        long millis;

        // clear() resets every field, so hour, minute and millisecond left by an earlier
        // conversion on this shared calendar cannot leak into the date.
        calendar.clear();
        calendar.set(year, month, day);

        // When the calendar uses the default zone, adding that zone's offset turns local midnight
        // into midnight UTC of the same date. In UTC+2, local midnight lies 7,200,000 ms before
        // UTC midnight, and the offset brings it back.
        millis = calendar.getTimeInMillis();

        // shift by the offset of the default time zone
        millis += TimeZone.getDefault().getOffset(millis);

        long seconds = millis == 0? 0: millis / 1000;

        return new BaseTimestampValue(seconds, 0, 0);
    }

    /** Creates a timestamp value based on the input stream */
    @Override
    protected BaseTimestampValue readTimestamp(BaseColumnType type)
            throws IOException {

        // read date bytes
        int  year     = this.readUnsignedByte() * 100 + this.readUnsignedByte();
        int  month    = this.readUnsignedByte() - 1;  // we pass to Calendar 0-11
        int  day      = this.readUnsignedByte();

        // read time bytes
        int  hours   = this.readUnsignedByte();
        int  minutes = this.readUnsignedByte();
        int  seconds = this.readUnsignedByte();
        int  nanos   = this.readInt();
        long millis;

        calendar.clear();
        calendar.set(year, month, day, hours, minutes, seconds);

        millis = calendar.getTimeInMillis();

        // offset of the default time zone in seconds
        int offset = TimeZone.getDefault().getOffset(millis) / 1000;
        long secondsFromDefaultTimeZone = millis == 0? 0: millis / 1000;

        return new BaseTimestampValue(secondsFromDefaultTimeZone, nanos, offset);
    }

    @Override
    protected BigDecimal readDecimal(BaseColumnType type) throws IOException {

        BigInteger unscaledVal;

        // a flag byte tells whether the unscaled value is a byte array or a string
        int which = readByte();
        // Flag 0 means two's-complement big-endian bytes, and any other value means a decimal
        // string. The scale int always follows, so 12345 with scale 2 is 123.45. A zero-length
        // byte array makes BigInteger throw NumberFormatException.
        if (which == 0) {
            byte[] bytes = readByteArray();
            unscaledVal = new BigInteger(bytes);
        }
        else {
            String s = readString();
            unscaledVal = new BigInteger(s);
        }
        int scale = readInt();
        BigDecimal val = new BigDecimal(unscaledVal, scale);

        return ValueFactory.getBigDecimal(val);

    }

}
