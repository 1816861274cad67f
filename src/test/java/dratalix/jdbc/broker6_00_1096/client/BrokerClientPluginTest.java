/*
 * Runs a query in broker mode, with the broker address taken from a BrokerStandIn opened on port
 * 0, and then checks that connecting fails once that broker has stopped. The driver learns the
 * address from the system property named by BrokerClientPlugin.BROKER_PROPERTY, which the finally
 * block clears so that later tests do not see it.
 */
package dratalix.jdbc.broker6_00_1096.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import dratalix.jdbc.googlebigquery.StandIn;
import standin.BrokerStandIn;

/**
 * sqlenginemode=broker asks the broker (here its stand-in) for a server and runs there.
 */
class BrokerClientPluginTest {

    @Test
    void brokerModeRunsOnTheServerTheBrokerNames() throws Exception {
        // Authentication is OAuth2 with the token from StandIn.accessToken(), and
        // sqlenginemode=broker is the option that sends the connection through the broker.
        String url = StandIn.URL + "AuthenticationMethod=OAuth2;clientid=test;accesstoken=" + StandIn.accessToken()
                + ";sqlenginemode=broker";
        BrokerStandIn broker = new BrokerStandIn(0);
        // Port 0 asked for any free port, so the property is built from the port the broker
        // actually got.
        System.setProperty(BrokerClientPlugin.BROKER_PROPERTY, "127.0.0.1:" + broker.getPort());
        try {
            try (Connection c = DriverManager.getConnection(url)) {
                ResultSet rs = c.createStatement().executeQuery("SELECT id, name FROM ds.alltypes ORDER BY id");
                assertTrue(rs.next());
                assertEquals("one", rs.getString(2));
            }
            broker.stop();
            // With the broker stopped, the same URL can no longer connect, which is reported as
            // 08001.
            SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url));
            assertEquals("08001", e.getSQLState());
        } finally {
            // stop runs again here so that the broker is also stopped when something fails before
            // the stop above.
            broker.stop();
            System.clearProperty(BrokerClientPlugin.BROKER_PROPERTY);
        }
    }
}
