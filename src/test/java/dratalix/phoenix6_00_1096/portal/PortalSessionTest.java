/*
 * Starts a PortalSession with one user and password, then connects through DriverManager using a
 * URL that points at the port the portal reports. The right credentials can run a query. A wrong
 * password, or a user who is not configured, is refused with SQLSTATE 28000. A second test shows
 * that run returns -1 when its port is already bound by another socket.
 */
package dratalix.phoenix6_00_1096.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import dratalix.jdbc.googlebigquery.GoogleBigQueryDriver;
import dratalix.jdbc.googlebigquery.StandIn;

/**
 * The portal serves the engine to connections with sqlenginemode=server and checks their user
 * and password.
 */
class PortalSessionTest {

    @Test
    void servesAQueryAndRefusesAWrongPassword() throws Exception {
        PortalSession portal = new PortalSession(new GoogleBigQueryDriver(), true);
        // The configured port is 0, and the test connects to whatever port run returns.
        portal.configure(0, "bob".toCharArray(), "secret".toCharArray());
        int port = portal.run();
        try {
            String url = StandIn.URL + "AuthenticationMethod=OAuth2;clientid=test;accesstoken=" + StandIn.accessToken()
                    + ";sqlenginemode=server;serverportnumber=" + port + ";user=bob;password=";
            // The URL ends with "password=", so appending a string supplies the password to try.
            try (Connection c = DriverManager.getConnection(url + "secret")) {
                ResultSet rs = c.createStatement().executeQuery("SELECT id, name FROM ds.alltypes ORDER BY id");
                int rows = 0;
                while (rs.next())
                    rows++;
                assertEquals(3, rows);
            }
            SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "wrong"));
            assertEquals("28000", e.getSQLState());
            // Replacing the user with one that is not configured, while keeping the right
            // password, is refused the same way.
            e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url.replace("user=bob", "user=eve") + "secret"));
            assertEquals("28000", e.getSQLState());
        } finally {
            // Stopping in finally shuts the portal down even when an assertion fails.
            portal.stop();
        }
    }

    @Test
    void aPortOnWhichItCannotListenGivesMinusOne() throws Exception {
        // The ServerSocket stays open for the whole call to run, so the portal cannot bind that
        // port.
        try (ServerSocket taken = new ServerSocket(0)) {
            PortalSession portal = new PortalSession(new GoogleBigQueryDriver(), false);
            portal.configure(taken.getLocalPort(), null, null);
            assertEquals(-1, portal.run());
        }
    }
}
