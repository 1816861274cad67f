package dratalix.phoenix6_00_1096.jdbc;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.time.LocalTime;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.BaseData;
import dratalix.phoenix6_00_1096.sql.types.ab;

/**
 * A time of day. The engine gives times as seconds since midnight.
 */
public class DataInstanceType56 extends BaseData {

    public DataInstanceType56(BaseConnection context) {
        super(context, Types.TIME);
    }

    @Override
    protected Object convert(Object engineValue) throws SQLException {
        if (engineValue instanceof ab) {
            return Time.valueOf(LocalTime.ofSecondOfDay(((ab) engineValue).getSeconds()));
        }
        value = engineValue;
        return getTime();
    }
}
