package dratalix.phoenix6_00_1096.jdbc;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDateTime;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.BaseData;
import dratalix.phoenix6_00_1096.sql.types.BaseTimestampValue;

/**
 * A timestamp with time zone (an instant). The engine gives it as seconds since the epoch plus the
 * value's zone offset, and nanoseconds; the timestamp shows its wall-clock time in the connection's
 * time zone (clientTimezone), with as many fraction digits as the column's scale.
 */
public class ScaledDataInstanceB extends BaseData {

    private final int scale;

    public ScaledDataInstanceB(BaseConnection context, int scale) {
        super(context, Types.TIMESTAMP_WITH_TIMEZONE);
        this.scale = scale;
    }

    @Override
    protected Object convert(Object engineValue) throws SQLException {
        Timestamp ts;
        if (engineValue instanceof BaseTimestampValue) {
            BaseTimestampValue instant = (BaseTimestampValue) engineValue;
            CloudConnectionBase connection = (CloudConnectionBase) context.getImplConnection();
            ts = Timestamp.valueOf(LocalDateTime.ofInstant(
                    Instant.ofEpochSecond(instant.getSeconds() + instant.getZoneOffset(), instant.getNanos()),
                    connection.getCalendar().getTimeZone().toZoneId()));
        } else {
            value = engineValue;
            ts = getTimestamp();
        }
        int unit = (int) Math.pow(10, 9 - Math.max(0, Math.min(scale, 9)));
        ts.setNanos(ts.getNanos() / unit * unit);
        return ts;
    }
}
