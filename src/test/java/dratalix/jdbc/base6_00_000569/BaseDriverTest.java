/*
 * Checks how GoogleBigQueryDriver handles URLs: which URLs it accepts, how URL pairs, the
 * Properties given to DriverManager and the defaults combine, and the error a malformed URL
 * raises. The second test calls StandIn.start() and then connects for real.
 */
package dratalix.jdbc.base6_00_000569;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import dratalix.jdbc.googlebigquery.GoogleBigQueryDriver;
import dratalix.jdbc.googlebigquery.StandIn;

class BaseDriverTest {

    @Test
    void acceptsOnlyItsOwnSubprotocolInAnyCase() throws SQLException {
        Driver driver = new GoogleBigQueryDriver();
        // The subprotocol match ignores case, and a null URL gives false rather than an exception.
        assertTrue(driver.acceptsURL("JDBC:Dratalix:GoogleBigQuery:a=1"));
        assertFalse(driver.acceptsURL("jdbc:dratalix:other:a=1"));
        assertFalse(driver.acceptsURL(null));
        // connect returns null, not an exception, for a URL of another subprotocol, as JDBC
        // expects, so DriverManager can try its other drivers.
        assertNull(driver.connect("jdbc:other:googlebigquery:", new Properties()));
    }

    @Test
    void urlPairsOverrideInfoWhichOverridesDefaultsWithKeysInAnyCase() throws Exception {
        StandIn.start();
        Properties info = new Properties();
        info.setProperty("ClientId", "test");
        // This RefreshToken is overridden by the URL's REFRESHTOKEN, so connecting only works if
        // the URL pair wins despite the different key case.
        info.setProperty("RefreshToken", "rt-nosuch");
        info.setProperty("TransactionMode", "Ignore");
        // The quoted value 'a;b' keeps its semicolon and loses its quotes, and the spaces around
        // the key and the = sign are dropped.
        try (Connection c = DriverManager.getConnection(
                StandIn.URL + "clientsecret=secret;REFRESHTOKEN=rt-test; user = 'a;b'", info)) {
            // the default NoTransactions would refuse manual commit mode
            c.setAutoCommit(false);
            assertEquals("a;b", c.getMetaData().getUserName());
        }
    }

    @Test
    void malformedUrlIsError6010() {
        // The quote opened before x is never closed, which the driver reports as SQLState 08001
        // with its own code 6010.
        SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection(StandIn.URL + "a='x"));
        assertEquals("08001", e.getSQLState());
        assertEquals(6010, e.getErrorCode());
    }
}
