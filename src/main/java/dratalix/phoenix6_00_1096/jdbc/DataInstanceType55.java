package dratalix.phoenix6_00_1096.jdbc;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.BaseData;
import dratalix.phoenix6_00_1096.sql.types.BaseTimestampValue;

/**
 * A date. The engine gives dates as seconds of their midnight in UTC; the date keeps that day.
 */
public class DataInstanceType55 extends BaseData {

    public DataInstanceType55(BaseConnection context) {
        super(context, Types.DATE);
    }

    /**
     * The wall-clock time of an engine timestamp, read in UTC.
     */
    static LocalDateTime wallClock(BaseTimestampValue engineValue) {
        return LocalDateTime.ofEpochSecond(engineValue.getSeconds(), engineValue.getNanos(),
                ZoneOffset.UTC);
    }

    @Override
    protected Object convert(Object engineValue) throws SQLException {
        if (engineValue instanceof BaseTimestampValue) {
            return Date.valueOf(wallClock((BaseTimestampValue) engineValue).toLocalDate());
        }
        value = engineValue;
        return getDate();
    }
}
