/*
 * Wraps an XaResourceBase backend as a JTA XAResource and forwards each call while holding the
 * monitor of the shared ConnectionControl, so XA calls through one connection run one at a time.
 * start sets the connection's XA-active flag and, for a backend with state above 0, takes the XA
 * lock; end clears the flag and gives that lock back. For a backend with state 2, prepare, commit,
 * rollback, forget and recover also take the lock around their own backend call. Xid arguments are
 * checked before any lock or backend work. When the backend reports itself valid, recover handles
 * the scan flags itself.
 */
package dratalix.jdbcx.base6_00_000569;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class XAResourceWrapper
implements XAResource {
    private static String footprint = "$Revision: #1 $";
    /**
     * Receives every XA call. Its state value decides which methods take the connection's XA lock,
     * and its isValid result decides how recover treats scan flags.
     */
    private XaResourceBase backend;
    /**
     * Supplies the XA lock, the XA-active flag and the monitor that every public method
     * synchronizes on. Each release must pair with an acquire made under the same state test.
     */
    protected ConnectionControl connection;
    /**
     * Set once a recovery scan is closed, either by a TMENDRSCAN bit on the starting call or by
     * one follow-up call. It is reset only when a new scan starts, and it is read only while the
     * backend is valid.
     */
    private boolean recovering;

    /**
     * recovering starts false, so the first follow-up recover call made without a scan start
     * returns an empty list instead of failing.
     */
    XAResourceWrapper(ConnectionControl connectionControl, XaResourceBase xaResourceBase) {
        this.connection = connectionControl;
        this.backend = xaResourceBase;
        this.recovering = false;
    }

    /**
     * for backends with state above 0 the XA lock is taken here and held until end(). Any
     * XAException raised after the Xid check clears the active flag and gives the lock back before
     * it is rethrown, including an SQLException from the lock calls that was wrapped inside the
     * outer try.
     */
    @Override
    public void start(Xid xid, int n) throws XAException {
        ConnectionControl connectionControl = this.connection;
        synchronized (connectionControl) {
            // Sits outside the try, so an invalid Xid throws XAER_INVAL without touching the flag
            // or the lock and without running the cleanup below.
            this.validateXid(xid);
            try {
                try {
                    // Must use the same test as end. A lock taken here for any state above 0 stays
                    // held across the association and is released only by end or by the failure
                    // path below.
                    if (this.backend.state > 0) {
                        this.connection.acquireXaLock();
                    }
                    this.connection.setXaActive(true);
                }
                catch (SQLException sQLException) {
                    throw new XAException(sQLException.getMessage());
                }
                this.backend.start(xid, n);
            }
            catch (XAException xAException) {
                try {
                    this.connection.setXaActive(false);
                    if (this.backend.state > 0) {
                        this.connection.releaseXaLock();
                    }
                }
                catch (SQLException sQLException) {
                    // empty catch block
                }
                throw xAException;
            }
        }
    }

    @Override
    public void end(Xid xid, int n) throws XAException {
        ConnectionControl connectionControl = this.connection;
        synchronized (connectionControl) {
            this.validateXid(xid);
            // Runs before the flag is cleared. If it throws, the release below is skipped and the
            // flag and lock stay as start left them.
            this.backend.end(xid, n);
            try {
                this.connection.setXaActive(false);
                if (this.backend.state > 0) {
                    this.connection.releaseXaLock();
                }
            }
            catch (SQLException sQLException) {
                // The new XAException carries only the SQLException's message, not the exception
                // itself as its cause.
                throw new XAException(sQLException.getMessage());
            }
        }
    }

    @Override
    public int prepare(Xid xid) throws XAException {
        int n;
        ConnectionControl connectionControl = this.connection;
        synchronized (connectionControl) {
            this.validateXid(xid);
            try {
                // With state 2 the lock is held only for the backend call. A normal return
                // releases it at once, and an XAException releases it through releaseXaLock before
                // the rethrow.
                if (this.backend.state == 2) {
                    this.connection.acquireXaLock();
                }
                // The backend's prepare result is returned as is.
                n = this.backend.prepare(xid);
                if (this.backend.state == 2) {
                    this.connection.releaseXaLock();
                }
            }
            catch (XAException xAException) {
                throw this.releaseXaLock(xAException);
            }
            catch (SQLException sQLException) {
                throw new XAException(sQLException.getMessage());
            }
        }
        return n;
    }

    @Override
    public void commit(Xid xid, boolean bl) throws XAException {
        ConnectionControl connectionControl = this.connection;
        synchronized (connectionControl) {
            this.validateXid(xid);
            try {
                if (this.backend.state == 2) {
                    this.connection.acquireXaLock();
                }
                this.backend.commit(xid, bl);
                if (this.backend.state == 2) {
                    this.connection.releaseXaLock();
                }
            }
            catch (XAException xAException) {
                throw this.releaseXaLock(xAException);
            }
            catch (SQLException sQLException) {
                throw new XAException(sQLException.getMessage());
            }
        }
    }

    @Override
    public void rollback(Xid xid) throws XAException {
        ConnectionControl connectionControl = this.connection;
        synchronized (connectionControl) {
            this.validateXid(xid);
            try {
                if (this.backend.state == 2) {
                    this.connection.acquireXaLock();
                }
                this.backend.rollback(xid);
                if (this.backend.state == 2) {
                    this.connection.releaseXaLock();
                }
            }
            catch (XAException xAException) {
                throw this.releaseXaLock(xAException);
            }
            catch (SQLException sQLException) {
                throw new XAException(sQLException.getMessage());
            }
        }
    }

    @Override
    public void forget(Xid xid) throws XAException {
        ConnectionControl connectionControl = this.connection;
        synchronized (connectionControl) {
            this.validateXid(xid);
            try {
                if (this.backend.state == 2) {
                    this.connection.acquireXaLock();
                }
                this.backend.forget(xid);
                if (this.backend.state == 2) {
                    this.connection.releaseXaLock();
                }
            }
            catch (XAException xAException) {
                throw this.releaseXaLock(xAException);
            }
            catch (SQLException sQLException) {
                throw new XAException(sQLException.getMessage());
            }
        }
    }

    @Override
    public Xid[] recover(int n) throws XAException {
        ConnectionControl connectionControl = this.connection;
        synchronized (connectionControl) {
            try {
                if (this.backend.state == 2) {
                    this.connection.acquireXaLock();
                }
                // For a valid backend, only a call carrying TMSTARTRSCAN reaches the backend, and
                // follow-up calls are answered here from the recovering flag. For an invalid
                // backend, the four standard flag values are passed straight through.
                if (this.backend.isValid()) {
                    // a scan starting with TMSTARTRSCAN returns everything at once; later calls get an empty list
                    if (n == 0x1000000 || n == 0x1800000) {
                        this.recovering = false;
                        Xid[] xidArray = this.backend.recover(n);
                        // The TMENDRSCAN bit closes the scan in the same call. For example,
                        // recover(0x1800000) returns the backend list and leaves recovering true,
                        // so a later TMNOFLAGS call is rejected.
                        if ((n & 0x800000) != 0) {
                            this.recovering = true;
                        }
                        if (this.backend.state == 2) {
                            this.connection.releaseXaLock();
                        }
                        return xidArray;
                    }
                    // Handles a follow-up with TMENDRSCAN or TMNOFLAGS. After recover(0x1000000),
                    // the first such call returns an empty array and sets recovering; the next one
                    // throws XAER_INVAL, which the catch turns into a lock release for state 2.
                    if (n == 0x800000 || n == 0) {
                        if (this.recovering) {
                            throw new XAException(-5);
                        }
                        Xid[] xidArray = new Xid[]{};
                        this.recovering = true;
                        if (this.backend.state == 2) {
                            this.connection.releaseXaLock();
                        }
                        return xidArray;
                    }
                } else if (n == 0x1000000 || n == 0x1800000 || n == 0 || n == 0x800000) {
                    Xid[] xidArray = this.backend.recover(n);
                    if (this.backend.state == 2) {
                        this.connection.releaseXaLock();
                    }
                    return xidArray;
                }
                // Reached by any flag value not matched above, whether the backend is valid or
                // not. The lock is released and the method falls through to XAER_INVAL.
                if (this.backend.state == 2) {
                    this.connection.releaseXaLock();
                }
            }
            catch (XAException xAException) {
                throw this.releaseXaLock(xAException);
            }
            catch (SQLException sQLException) {
                throw new XAException(sQLException.getMessage());
            }
        }
        throw new XAException(-5);
    }

    @Override
    public boolean setTransactionTimeout(int n) throws XAException {
        boolean bl;
        ConnectionControl connectionControl = this.connection;
        synchronized (connectionControl) {
            bl = this.backend.setTransactionTimeout(n);
        }
        return bl;
    }

    @Override
    public int getTransactionTimeout() throws XAException {
        int n;
        ConnectionControl connectionControl = this.connection;
        synchronized (connectionControl) {
            n = this.backend.getTransactionTimeout();
        }
        return n;
    }

    @Override
    public boolean isSameRM(XAResource xAResource) throws XAException {
        ConnectionControl connectionControl = this.connection;
        synchronized (connectionControl) {
            try {
                // An XAResource of another class fails the cast and is reported as a different
                // resource manager. For two wrappers, the answer comes from their backends.
                return this.backend.isSameResource(((XAResourceWrapper)xAResource).backend);
            }
            catch (ClassCastException classCastException) {
                return false;
            }
        }
    }

    /**
     * gives the XA lock back after a failed call of a backend with state 2, and returns the call's
     * error to be rethrown
     */
    private XAException releaseXaLock(XAException xAException) {
        try {
            if (this.backend.state == 2) {
                this.connection.releaseXaLock();
            }
        }
        catch (SQLException sQLException) {
            // the call's own error is the one reported
        }
        return xAException;
    }

    /**
     * Any failure throws XAER_INVAL (-5). The global id and the branch qualifier must each hold 1
     * to 64 bytes, the Xid interface's MAXGTRIDSIZE and MAXBQUALSIZE, so a 65-byte qualifier
     * fails. The format id is never checked.
     */
    private void validateXid(Xid xid) throws XAException {
        if (xid == null) {
            throw new XAException(-5);
        }
        byte[] byArray = xid.getGlobalTransactionId();
        if (byArray == null || byArray.length == 0 || byArray.length > 64) {
            throw new XAException(-5);
        }
        byArray = xid.getBranchQualifier();
        if (byArray == null || byArray.length == 0 || byArray.length > 64) {
            throw new XAException(-5);
        }
    }
}
