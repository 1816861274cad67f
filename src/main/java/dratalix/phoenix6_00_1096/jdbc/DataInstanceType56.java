package dratalix.phoenix6_00_1096.jdbc;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.time.LocalTime;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.BaseData;
import dratalix.phoenix6_00_1096.sql.types.TimeValue;
import dratalix.phoenix6_00_1096.sql.types.BaseTimeValue;

/**
 * A time of day. The engine gives times as seconds since midnight and nanos of the second; the
 * Time keeps the milliseconds, getString the whole fraction.
 */
public class DataInstanceType56 extends BaseData {

    /** The engine's time as text, e.g. 10:00:00.5; null for a value that came in another form. */
    private String text;

    public DataInstanceType56(BaseConnection context) {
        super(context, Types.TIME);
    }

    @Override
    protected Object convert(Object engineValue) throws SQLException {
        if (engineValue instanceof BaseTimeValue) {
            BaseTimeValue time = (BaseTimeValue) engineValue;
            text = new TimeValue(time.getSeconds(), time.getNanos()).toTimeString();
            return new Time(Time.valueOf(LocalTime.ofSecondOfDay(time.getSeconds())).getTime()
                    + time.getNanos() / 1000000);
        }
        text = null;
        value = engineValue;
        return getTime();
    }

    @Override
    public String getString() {
        return value == null || text == null ? super.getString() : text;
    }
}
