/*
 * Checks the pooled and XA connections that a GoogleBigQueryDataSource hands out, against the
 * service that StandIn.start brings up. dataSource sets up each data source to accept manual
 * transactions. refused attempts an XA start that must fail and returns its code through xaError.
 * The first test takes one XA branch through Xid checks, start, end, prepare and commit, then
 * takes a failed branch through prepare. The second test checks that only the latest logical
 * handle stays open and that closing it raises a connection event.
 */
package dratalix.jdbcx.base6_00_000569;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.Test;

import dratalix.jdbc.googlebigquery.StandIn;
import dratalix.jdbcx.googlebigquery.GoogleBigQueryDataSource;

class BasePooledConnectionTest {

    /**
     * Shared Xid with format 1, global id {1} and branch qualifier {2}. The end call further down
     * uses a separately built but equal Xid, so the branch is matched by value.
     */
    private static final Xid XID = new XidImpl(1, new byte[]{1}, new byte[]{2});

    /** The stand-in's data source, with manual transactions accepted (transactionmode Ignore). */
    private static GoogleBigQueryDataSource dataSource() throws Exception {
        StandIn.start();
        GoogleBigQueryDataSource ds = StandIn.dataSource();
        ds.setCreateMap("Session");
        ds.setTransactionMode("Ignore");
        return ds;
    }

    private static int xaError(XAException e) {
        return e.errorCode;
    }

    /**
     * Asserts that start throws XAException and returns its errorCode, so callers can compare it
     * with the XAER_ constants.
     */
    private static int refused(XAResource xa, Xid xid) {
        return xaError(assertThrows(XAException.class, () -> xa.start(xid, XAResource.TMNOFLAGS)));
    }

    @Test
    void xaBranchFollowsTheXidChecksAndReachesTheTransactionHooks() throws Exception {
        XAConnection xaConn = dataSource().getXAConnection();
        XAResource xa = xaConn.getXAResource();
        Connection handle = xaConn.getConnection();
        // Three malformed Xids are refused with XAER_INVAL: a null one, a default XidImpl, and one
        // whose 65-byte branch qualifier is one byte over the XA limit of 64.
        assertEquals(XAException.XAER_INVAL, refused(xa, null));
        assertEquals(XAException.XAER_INVAL, refused(xa, new XidImpl()));
        assertEquals(XAException.XAER_INVAL, refused(xa, new XidImpl(1, new byte[65], new byte[]{2})));

        xa.start(XID, XAResource.TMNOFLAGS);
        // a refused start leaves the running branch as it is
        assertEquals(XAException.XAER_INVAL, refused(xa, null));
        // the branch runs in manual commit mode, and only the XA resource ends it
        assertFalse(handle.getAutoCommit());
        // While the branch runs, committing on the logical handle fails with code 6170.
        assertEquals(6170, assertThrows(SQLException.class, handle::commit).getErrorCode());
        // An Xid that differs only in its branch qualifier ({3} instead of {2}) names no known
        // branch, giving XAER_NOTA. The branch is still open, so the next end succeeds.
        assertEquals(XAException.XAER_NOTA, xaError(assertThrows(XAException.class,
                () -> xa.end(new XidImpl(1, new byte[]{1}, new byte[]{3}), XAResource.TMSUCCESS))));
        xa.end(new XidImpl(1, new byte[]{1}, new byte[]{2}), XAResource.TMSUCCESS);
        assertEquals(XAResource.XA_OK, xa.prepare(XID));
        xa.commit(XID, false);
        // Committing the branch restores auto-commit, recover then reports no branches, and a
        // plain commit on the handle no longer fails.
        assertTrue(handle.getAutoCommit());
        assertArrayEquals(new Xid[0], xa.recover(XAResource.TMSTARTRSCAN));
        handle.commit();

        xa.start(XID, XAResource.TMNOFLAGS);
        // TMFAIL marks the branch as failed, so prepare has to roll it back rather than vote.
        xa.end(XID, XAResource.TMFAIL);
        // a failed branch is rolled back, which BigQuery refuses (7002)
        XAException e = assertThrows(XAException.class, () -> xa.prepare(XID));
        // The failed rollback surfaces as XAER_RMERR, and the SQLException from the engine is
        // attached as the cause.
        assertEquals(XAException.XAER_RMERR, e.errorCode);
        assertEquals(7002, ((SQLException) e.getCause()).getErrorCode());
        xaConn.close();
    }

    @Test
    void oneHandleAtATimeAndItsCloseIsReported() throws Exception {
        XAConnection pooled = dataSource().getXAConnection();
        List<ConnectionEvent> closed = new ArrayList<ConnectionEvent>();
        pooled.addConnectionEventListener(new ConnectionEventListener() {
            @Override
            public void connectionClosed(ConnectionEvent event) {
                closed.add(event);
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event) {
            }
        });
        Connection first = pooled.getConnection();
        // Asking for a second handle closes the first, so one pooled connection never has two live
        // handles.
        Connection second = pooled.getConnection();
        assertTrue(first.isClosed());
        // Any use of a closed handle fails with code 6003.
        assertEquals(6003, assertThrows(SQLException.class, first::createStatement).getErrorCode());
        // The metadata reports the logical handle, not the physical connection behind it.
        assertSame(second, second.getMetaData().getConnection());
        second.close();
        assertEquals(1, closed.size());
        assertSame(pooled, closed.get(0).getSource());
        Connection third = pooled.getConnection();
        assertFalse(third.isClosed());
        pooled.close();
        // Closing the pooled connection also closes its open handle, and after that getConnection
        // fails with the same code 6003.
        assertTrue(third.isClosed());
        assertEquals(6003, assertThrows(SQLException.class, pooled::getConnection).getErrorCode());
    }
}
