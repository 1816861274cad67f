/*
 * Runs a failing query over a driver connection and checks the SQLException's state and vendor
 * code. It then calls translateCoreException directly to show when a core exception's cause is
 * chained as the next SQLException.
 */
package dratalix.phoenix6_00_1096.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.googlebigquery.StandIn;
import dratalix.phoenix6_00_1096.sql.SqlException;

class CloudConnectionBaseTest {

    @Test
    void engineErrorsKeepStateAndCodeAndAddTheirCauseOnce() throws Exception {
        StandIn.start();
        try (Connection c = DriverManager.getConnection(
                StandIn.URL + "ClientId=test;ClientSecret=secret;RefreshToken=rt-test")) {
            SQLException e = assertThrows(SQLException.class,
                    () -> c.createStatement().executeQuery("SELECT * FROM ds.nosuch"));
            assertEquals("HY000", e.getSQLState());
            assertEquals(-10605, e.getErrorCode());

            // a cause follows as the next exception unless the message already holds it
            CloudConnectionBase impl =
                    (CloudConnectionBase) ((BaseConnection) c).getImplConnection();
            // "socket closed" does not occur in the message "query failed", so the cause is
            // chained as the next exception.
            e = impl.translateCoreException(new SqlException(new IOException("socket closed"),
                    "query failed", "08S01", 1305));
            assertEquals("socket closed", e.getNextException().getMessage());
            e = impl.translateCoreException(new SqlException(new IOException("timeout"),
                    "request failed: timeout", "HYT00", 1306));
            // Here the message "request failed: timeout" already contains the cause text
            // "timeout", so nothing is chained.
            assertNull(e.getNextException());
        }
    }
}
