/*
 * Checks GoogleBigQueryDataSource in two ways. First, its JNDI Reference, turned back into an
 * object by GoogleBigQueryDataSourceFactory, must yield a data source with the same properties.
 * Second, a live data source must open working connections for the default user and for a named
 * user, while its XA resource refuses to start a branch under the transaction mode it was given.
 */
package dratalix.jdbcx.googlebigquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Reference;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

import org.junit.jupiter.api.Test;

import dratalix.jdbc.googlebigquery.StandIn;
import dratalix.jdbcx.base6_00_000569.XidImpl;

/**
 * The live test starts the stand-in (StandIn.start) and needs the JVM options of the README.
 */
class GoogleBigQueryDataSourceTest {

    @Test
    void referenceRoundTripRebuildsAnEqualDataSource() throws Exception {
        GoogleBigQueryDataSource ds = StandIn.dataSource();
        // Setters of int, string and boolean properties, so the round trip covers each kind of
        // value.
        ds.setFetchSize(500);
        ds.setUser("u");
        ds.setMaxPooledStatements(3);
        ds.setRegisterStatementPoolMonitorMBean(true);
        ds.setLogConfigFile("log.properties");
        Reference ref = ds.getReference();
        assertEquals(GoogleBigQueryDataSource.class.getName(), ref.getClassName());
        assertEquals(GoogleBigQueryDataSourceFactory.class.getName(), ref.getFactoryClassName());
        // Properties are stored under lower-case names with string contents. wstimeout was never
        // set, so it has no entry.
        assertEquals("500", ref.get("fetchsize").getContent());
        assertNull(ref.get("wstimeout"));

        GoogleBigQueryDataSource copy = (GoogleBigQueryDataSource)
                new GoogleBigQueryDataSourceFactory().getObjectInstance(ref, null, null, null);
        // The rebuilt copy produces an equal Reference and the same property name/value pairs as
        // the original.
        assertEquals(ref, copy.getReference());
        assertEquals(ds.implGetPropertyNameValuePairs(), copy.implGetPropertyNameValuePairs());
        // The factory returns null for a Reference of any other class name instead of throwing.
        assertNull(new GoogleBigQueryDataSourceFactory().getObjectInstance(
                new Reference("other.DataSource"), null, null, null));
    }

    @Test
    void connectsToTheStandInAndXaReportsTheTransactionMode() throws Exception {
        StandIn.start();
        GoogleBigQueryDataSource ds = StandIn.dataSource();
        // a map per user: with the client id as identity both users would share one map
        ds.setCreateMap("Session");
        for (String user : new String[]{null, "u"}) {
            // A null user takes the no-argument getConnection path; "u" goes through
            // getConnection(user, password) with a null password.
            Connection c = user == null ? ds.getConnection() : ds.getConnection(user, null);
            // A count query always yields one row, so rs.next returning true shows the connection
            // works end to end.
            ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM ds.alltypes");
            assertTrue(rs.next());
            c.close();
        }
        // Unlike BasePooledConnectionTest, this data source keeps the transaction mode set by
        // StandIn.dataSource, so starting any branch fails.
        XAConnection xa = ds.getXAConnection();
        XAException e = assertThrows(XAException.class, () -> xa.getXAResource().start(
                new XidImpl(1, new byte[]{1}, new byte[]{1}), XAResource.TMNOFLAGS));
        // transactionmode NoTransactions has no manual transactions
        assertEquals(XAException.XAER_RMERR, e.errorCode);
        // The engine's refusal arrives as the cause of the XAException, carrying code 7001.
        assertEquals(7001, ((SQLException) e.getCause()).getErrorCode());
        xa.close();
    }
}
