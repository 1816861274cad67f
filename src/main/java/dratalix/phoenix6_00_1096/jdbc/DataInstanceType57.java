package dratalix.phoenix6_00_1096.jdbc;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.BaseData;
import dratalix.phoenix6_00_1096.api.type.DateValue;
import dratalix.phoenix6_00_1096.sql.types.ac;

/**
 * A timestamp without time zone (a date and wall-clock time). The engine gives it as seconds and
 * nanoseconds read in UTC; the timestamp shows the same wall-clock time.
 */
public class DataInstanceType57 extends BaseData {

    public DataInstanceType57(BaseConnection context) {
        super(context, Types.TIMESTAMP);
    }

    @Override
    protected Object convert(Object engineValue) throws SQLException {
        if (engineValue instanceof DateValue) {
            DateValue instant = (DateValue) engineValue;
            return Timestamp.from(Instant.ofEpochSecond(instant.getSeconds(), instant.getNanos()));
        }
        if (engineValue instanceof ac) {
            return Timestamp.valueOf(DataInstanceType55.wallClock((ac) engineValue));
        }
        value = engineValue;
        return getTimestamp();
    }
}
