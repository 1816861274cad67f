package dratalix.phoenix6_00_1096.api.core;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.TimeZone;

import dratalix.phoenix6_00_1096.api.Checks;
import dratalix.phoenix6_00_1096.sql.rowio.BinaryRowOutput;
import dratalix.phoenix6_00_1096.sql.types.BaseColumnType;
import dratalix.phoenix6_00_1096.sql.types.BaseTimeValue;
import dratalix.phoenix6_00_1096.sql.types.BaseTimestampValue;

/**
 * Row output that writes dates, times and decimals, converting dates with
 * the given calendar and the default time zone.
 */
public class CalendarRowOutput extends BinaryRowOutput {

    static String footprint = "$Revision$";

    public Calendar calendar;

    public CalendarRowOutput(byte[] buffer, Calendar calendar) {
        super(buffer);

        this.calendar = calendar;
    }

    public CalendarRowOutput(int size, Calendar calendar) {
        super(size, 8);

        this.calendar = calendar;
    }

    /** Format the bytes of a date value */
    @Override
    protected void writeDate(BaseTimestampValue value, BaseColumnType type) {
        // This is the inverse of CalendarRowInput's date reader: subtracting the default-zone
        // offset undoes the offset added there. In UTC+2, midnight UTC becomes 22:00 UTC the day
        // before, which is local midnight and reads back as the same date.
        long millis = value.getSeconds() * 1000L;

        // shift back by the offset of the default time zone
        millis -= TimeZone.getDefault().getOffset(millis);

        // The calendar is shared with the session's row input. Clearing before setting the time
        // keeps nothing from the previous call.
        calendar.clear();
        calendar.setTimeInMillis(millis);

        // The year is written as year / 100 and year % 100, so 2024 goes out as 20 then 24,
        // matching the reader's century-times-100 sum.
        int year   = calendar.get(Calendar.YEAR);
        int month  = calendar.get(Calendar.MONTH);
        int day    = calendar.get(Calendar.DAY_OF_MONTH);

        // write date bytes
        writeByte(year / 100);
        writeByte(year % 100);
        writeByte(month + 1);    // 0-11 was passed to Calendar
        writeByte(day);
    }

    /** Format the bytes of a time value */
    @Override
    protected void writeTime(BaseTimeValue value, BaseColumnType type) {

        // 92 is the TIME type code
        Checks.checkRuntime(
            type.typeCode == 92,
            "unexpected type"
        );

        // This splits total seconds back into the reader's fields, so 3723 gives 1 hour, 2 minutes
        // and 3 seconds. Hours are not reduced modulo 24.
        int secondsTotal   = value.getSeconds();
        int hours   = secondsTotal / 3600;

        int minutes = (secondsTotal % 3600) / 60;
        int seconds = (secondsTotal % 3600) % 60;
        int nanos   = value.getNanos();

        // write time bytes
        writeByte(hours);
        writeByte(minutes);
        writeByte(seconds);
        writeInt(nanos);
    }

    /** Format the bytes of a timestamp value */
    @Override
    protected void writeTimestamp(BaseTimestampValue value, BaseColumnType type) {
        // 93 is the TIMESTAMP type code
        Checks.checkRuntime(
            type.typeCode == 93,
            "unexpected type"
        );

        long millis = (value.getSeconds() + value.getZoneOffset()) * 1000L;

        // shift back by the offset of the default time zone
        millis -= TimeZone.getDefault().getOffset(millis);

        // Fields are read in the calendar's zone after the same shift as the date writer. The byte
        // order below must match CalendarRowInput's timestamp reader.
        calendar.clear();
        calendar.setTimeInMillis(millis);

        // get date values
        int year   = calendar.get(Calendar.YEAR);
        int month  = calendar.get(Calendar.MONTH);
        int day    = calendar.get(Calendar.DAY_OF_MONTH);

        // get time values
        int hours   = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        // Nanos come from the value, not the calendar, which resolves only milliseconds. They go
        // out as a 4-byte int after the seconds byte.
        int nanos   = value.getNanos();

        // write date bytes
        writeByte(year / 100);
        writeByte(year % 100);
        writeByte(month + 1);   // 0-11 was passed to Calendar
        writeByte(day);

        // write time bytes
        writeByte(hours);
        writeByte(minutes);
        writeByte(seconds);
        writeInt(nanos);
    }

    /** Format the bytes of a BigDecimal value */
    @Override
    protected void writeDecimal(BigDecimal value, BaseColumnType type) {

        BigInteger unscaledVal = value.unscaledValue();

        // bitLength excludes the sign bit, so up to 127 bits toByteArray() yields at most 16
        // bytes. 2^127 - 1 fits here, while 2^127 falls back to the decimal string.
        if (unscaledVal.bitLength() <= 127) {
            // write a byte indicating the unscaled value as byte array
            writeByte(0);
            byte[] bytes = unscaledVal.toByteArray();
            writeByteArray(bytes);
        }
        else {
            // write a byte indicating the unscaled value stored as a string
            writeByte(1);
            writeString(unscaledVal.toString());
        }
        // The scale goes last after either form, as the reader expects.
        writeInt(value.scale());
    }
}
