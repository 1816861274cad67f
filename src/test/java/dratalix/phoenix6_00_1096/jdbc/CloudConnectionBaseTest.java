package dratalix.phoenix6_00_1096.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.fake.FakeDriver;
import dratalix.phoenix6_00_1096.sql.SqlException;

class CloudConnectionBaseTest {

    private CloudConnectionBase open() throws SQLException {
        BaseConnection connection =
                (BaseConnection) new FakeDriver().connect("jdbc:dratalix:fake:", new Properties());
        return (CloudConnectionBase) connection.getImplConnection();
    }

    @Test
    void engineErrorsKeepStateAndCodeAndAddTheirCauseOnce() throws SQLException {
        CloudConnectionBase impl = open();
        SQLException e = impl.translateCoreException(
                new SqlException(new IOException("socket closed"), "query failed", "08S01", 1305));
        assertEquals("[dratalix][JDBC] query failed", e.getMessage());
        assertEquals("08S01", e.getSQLState());
        assertEquals(1305, e.getErrorCode());
        assertEquals("socket closed", e.getNextException().getMessage());

        e = impl.translateCoreException(new SqlException(new IOException("timeout"),
                "request failed: timeout", "HYT00", 1306));
        assertNull(e.getNextException());
    }
}
