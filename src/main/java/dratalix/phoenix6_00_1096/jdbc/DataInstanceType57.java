package dratalix.phoenix6_00_1096.jdbc;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.BaseData;
import dratalix.phoenix6_00_1096.sql.types.BaseTimestampValue;

/**
 * A timestamp without time zone (a date and wall-clock time). The engine gives it as the instant
 * of that wall-clock time in the default zone: seconds since the epoch plus the value's zone
 * offset (the frame reader's timestamps carry one), and nanoseconds.
 */
public class DataInstanceType57 extends BaseData {

    public DataInstanceType57(BaseConnection context) {
        super(context, Types.TIMESTAMP);
    }

    @Override
    protected Object convert(Object engineValue) throws SQLException {
        if (engineValue instanceof BaseTimestampValue) {
            BaseTimestampValue instant = (BaseTimestampValue) engineValue;
            return Timestamp.from(Instant.ofEpochSecond(instant.getSeconds() + instant.getZoneOffset(), instant.getNanos()));
        }
        value = engineValue;
        return getTimestamp();
    }
}
