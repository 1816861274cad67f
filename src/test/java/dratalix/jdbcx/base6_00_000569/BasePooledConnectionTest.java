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
import java.util.Arrays;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.Test;

import dratalix.jdbc.recording.RecordingImplConnection;
import dratalix.jdbcx.recording.RecordingDataSource;

class BasePooledConnectionTest {

    private static final Xid XID = new XidImpl(1, new byte[]{1}, new byte[]{2});

    private static int xaError(XAException e) {
        return e.errorCode;
    }

    private static int refused(XAResource xa, Xid xid) {
        return xaError(assertThrows(XAException.class, () -> xa.start(xid, XAResource.TMNOFLAGS)));
    }

    @Test
    void xaBranchFollowsTheXidChecksAndReachesTheTransactionHooks() throws Exception {
        XAConnection xaConn = new RecordingDataSource().getXAConnection();
        XAResource xa = xaConn.getXAResource();
        Connection handle = xaConn.getConnection();
        assertEquals(XAException.XAER_INVAL, refused(xa, null));
        assertEquals(XAException.XAER_INVAL, refused(xa, new XidImpl()));
        assertEquals(XAException.XAER_INVAL, refused(xa, new XidImpl(1, new byte[65], new byte[]{2})));

        RecordingImplConnection.calls.clear();
        xa.start(XID, XAResource.TMNOFLAGS);
        assertEquals(6170, assertThrows(SQLException.class, handle::commit).getErrorCode());
        assertEquals(XAException.XAER_NOTA, xaError(assertThrows(XAException.class,
                () -> xa.end(new XidImpl(1, new byte[]{1}, new byte[]{3}), XAResource.TMSUCCESS))));
        xa.end(new XidImpl(1, new byte[]{1}, new byte[]{2}), XAResource.TMSUCCESS);
        assertEquals(XAResource.XA_OK, xa.prepare(XID));
        xa.commit(XID, false);
        assertEquals(Arrays.asList("start", "commit", "stop"), RecordingImplConnection.calls);
        assertArrayEquals(new Xid[0], xa.recover(XAResource.TMSTARTRSCAN));
        handle.commit();

        RecordingImplConnection.calls.clear();
        xa.start(XID, XAResource.TMNOFLAGS);
        xa.end(XID, XAResource.TMFAIL);
        assertEquals(XAException.XA_RBROLLBACK,
                xaError(assertThrows(XAException.class, () -> xa.prepare(XID))));
        assertEquals(Arrays.asList("start", "rollback", "stop"), RecordingImplConnection.calls);
        xaConn.close();
    }

    @Test
    void oneHandleAtATimeAndItsCloseIsReported() throws Exception {
        XAConnection pooled = new RecordingDataSource().getXAConnection();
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
        Connection second = pooled.getConnection();
        assertTrue(first.isClosed());
        assertEquals(6003, assertThrows(SQLException.class, first::createStatement).getErrorCode());
        assertSame(second, second.getMetaData().getConnection());
        second.close();
        assertEquals(1, closed.size());
        assertSame(pooled, closed.get(0).getSource());
        Connection third = pooled.getConnection();
        assertFalse(third.isClosed());
        pooled.close();
        assertTrue(third.isClosed());
        assertEquals(6003, assertThrows(SQLException.class, pooled::getConnection).getErrorCode());
    }
}
