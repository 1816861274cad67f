package dratalix.jdbcx.base6_00_000569;

import java.sql.SQLException;
import java.util.Arrays;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import dratalix.jdbc.base6_00_000569.BaseConnection;

/**
 * The XA branch of a connection, carried by the connection's own transaction: start turns
 * auto-commit off, commit and rollback end the transaction and turn auto-commit back on. The
 * database has no two-phase commit, so prepare only votes (the work stays in the open
 * transaction until commit) and no prepared branch survives to be recovered. What start, commit
 * and rollback do is the connection's transaction mode: NoTransactions refuses start, Ignore
 * commits nothing and refuses rollback.
 */
class BaseXaResource extends XaResourceBase {
    private static String footprint = "$Revision: #1 $";

    private final String resourceId;
    /** The branch the connection works for, null when there is none. */
    private Xid xid;
    private boolean rollbackOnly;

    BaseXaResource(BaseConnection connection, ConnectionControl helper, String resourceId) {
        this.connection = connection;
        this.helper = helper;
        this.resourceId = resourceId;
    }

    private static XAException error(int code, Exception cause) {
        XAException e = new XAException(cause == null ? null : cause.getMessage());
        e.errorCode = code;
        e.initCause(cause);
        return e;
    }

    /** Fails with XAER_NOTA unless xid is the current branch. */
    private void check(Xid xid) throws XAException {
        if (this.xid == null || xid.getFormatId() != this.xid.getFormatId()
                || !Arrays.equals(xid.getGlobalTransactionId(), this.xid.getGlobalTransactionId())
                || !Arrays.equals(xid.getBranchQualifier(), this.xid.getBranchQualifier())) {
            throw new XAException(XAException.XAER_NOTA);
        }
    }

    @Override
    protected void start(Xid xid, int flags) throws XAException {
        if ((flags & (XAResource.TMJOIN | XAResource.TMRESUME)) != 0) {
            check(xid);
        } else {
            if (this.xid != null) {
                throw new XAException(XAException.XAER_PROTO);
            }
            try {
                connection.setAutoCommit(false);
            } catch (SQLException e) {
                throw error(XAException.XAER_RMERR, e);
            }
            this.xid = xid;
            rollbackOnly = false;
        }
        state = STATE_STARTED;
    }

    @Override
    protected void end(Xid xid, int flags) throws XAException {
        check(xid);
        if ((flags & XAResource.TMFAIL) != 0) {
            rollbackOnly = true;
        }
        state = STATE_ENDED;
    }

    @Override
    protected int prepare(Xid xid) throws XAException {
        check(xid);
        if (rollbackOnly) {
            rollback(xid);
            throw new XAException(XAException.XA_RBROLLBACK);
        }
        return XAResource.XA_OK;
    }

    @Override
    protected void commit(Xid xid, boolean onePhase) throws XAException {
        check(xid);
        if (rollbackOnly) {
            rollback(xid);
            throw new XAException(XAException.XA_RBROLLBACK);
        }
        finish(true);
    }

    @Override
    protected void rollback(Xid xid) throws XAException {
        check(xid);
        finish(false);
    }

    private void finish(boolean commit) throws XAException {
        try {
            if (commit) {
                connection.commit();
            } else {
                connection.rollback();
            }
        } catch (SQLException e) {
            throw error(XAException.XAER_RMERR, e);
        } finally {
            xid = null;
            try {
                connection.setAutoCommit(true);
            } catch (SQLException e) {
                // the branch is over either way
            }
        }
    }

    /** No branch is kept after a heuristic decision. */
    @Override
    protected void forget(Xid xid) throws XAException {
        throw new XAException(XAException.XAER_NOTA);
    }

    /** Nothing is prepared durably, so nothing is left to recover. */
    @Override
    protected Xid[] recover(int flag) {
        return new Xid[0];
    }

    @Override
    protected int getTransactionTimeout() {
        return 0;
    }

    /** Transaction timeouts are not supported. */
    @Override
    protected boolean setTransactionTimeout(int seconds) {
        return false;
    }

    @Override
    protected String getResourceId() {
        return resourceId;
    }
}
