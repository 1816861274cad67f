package dratalix.phoenix6_00_1096.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.BaseData;
import dratalix.jdbc.fake.FakeDriver;
import dratalix.phoenix6_00_1096.sql.types.BinaryValue;
import dratalix.phoenix6_00_1096.sql.types.TimeValue;
import dratalix.phoenix6_00_1096.sql.types.TimestampValue;

class DataInstanceTest {

    private BaseConnection connection;

    @BeforeEach
    void connect() throws SQLException {
        Properties info = new Properties();
        info.setProperty("clientTimezone", "America/New_York");
        connection = (BaseConnection) new FakeDriver().connect("jdbc:dratalix:fake:", info);
    }

    private BaseData data(int type, int sqlType, int scale, Object engineValue)
            throws SQLException {
        BaseData data = ((CloudConnectionBase) connection.getImplConnection()).createDataInstance(
                type, new dratalix.jdbc.base6_00_000569.BaseColumnInfo("c", sqlType, null, 0,
                        scale, true, type));
        data.setValue(engineValue);
        return data;
    }

    private static TimestampValue utc(String dateTime, int nanos) {
        return new TimestampValue(LocalDateTime.parse(dateTime).toEpochSecond(ZoneOffset.UTC),
                nanos);
    }

    @Test
    void numbersTakeTheFormOfTheirSqlTypeOrScale() throws SQLException {
        assertEquals(42L, data(53, Types.INTEGER, 0, "42").getObject());
        assertEquals(1.5, data(53, Types.DOUBLE, 0, "1.5").getObject());
        assertEquals(new BigDecimal("1.01"), data(59, Types.DECIMAL, 2, new BigDecimal("1.005"))
                .getBigDecimal());
        assertEquals("3.00", data(59, Types.NUMERIC, 2, 3L).getString());
        SQLException e = assertThrows(SQLException.class, () -> data(53, Types.BIGINT, 0, "abc"));
        assertEquals("22018", e.getSQLState());
        assertEquals(6006, e.getErrorCode());
    }

    @Test
    void engineDatesAndTimesKeepTheirWallClockAndInstantsShowTheClientZone()
            throws SQLException {
        assertEquals(Date.valueOf("2024-01-02"),
                data(55, Types.DATE, 0, utc("2024-01-02T00:00:00", 0)).getDate());
        assertEquals(Time.valueOf("13:05:07"),
                data(56, Types.TIME, 0, new TimeValue(13 * 3600 + 5 * 60 + 7, 0)).getTime());
        assertEquals(Timestamp.valueOf("2024-01-02 03:04:05.123456"),
                data(57, Types.TIMESTAMP, 0, utc("2024-01-02T03:04:05", 123456000))
                        .getTimestamp());
        assertEquals(Timestamp.valueOf("2024-01-01 22:04:05.123"),
                data(60, Types.TIMESTAMP_WITH_TIMEZONE, 3,
                        utc("2024-01-02T03:04:05", 123456789)).getTimestamp());
        assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"),
                data(57, Types.TIMESTAMP, 0, "2024-01-02T03:04:05").getTimestamp());
    }

    @Test
    void booleansBinariesAndTextConvertFromEngineValues() throws SQLException {
        assertTrue(data(52, Types.BOOLEAN, 0, BinaryValue.TRUE).getBoolean());
        assertFalse(data(52, Types.BOOLEAN, 0, "false").getBoolean());
        assertArrayEquals(new byte[]{1, 2},
                data(54, Types.VARBINARY, 0, new BinaryValue(new byte[]{1, 2}, false)).getBytes());
        assertEquals("13:05:07.25",
                data(51, Types.VARCHAR, 0, new TimeValue(13 * 3600 + 5 * 60 + 7, 250000000))
                        .getString());
        assertEquals(7, data(51, Types.VARCHAR, 0, " 7 ").getInt());
    }
}
