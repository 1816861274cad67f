package dratalix.jdbcx.base6_00_000569;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.BaseExceptions;

/**
 * Base for XA resources. Subclasses supply the transaction branch operations and may override the
 * open, close, reset and validity hooks.
 */
public abstract class XaResourceBase {
    private static String footprint = "$Revision: #1 $";

    protected BaseConnection connection;
    protected BaseExceptions exceptions;

    protected ConnectionControl helper;

    protected static final int STATE_IDLE = 0;
    protected static final int STATE_STARTED = 1;
    protected static final int STATE_ENDED = 2;
    /**
     * A new instance starts as ENDED, not IDLE.
     */
    protected int state = STATE_ENDED;

    /**
     * Opening is the only step taken on initialization.
     */
    protected void initialize(int newState) throws SQLException
    {
        open();
    }

    // Override to do anything appropriate for the XA implementation: may be
    //  virtual.
    protected void open() throws SQLException {}
    // Override to do anything appropriate for the XA implementation: may be
    //  virtual.
    protected void close() throws SQLException {}
    // Override to do anything appropriate for the XA implementation: may be
    //  virtual.
    protected void reset() throws SQLException {}

    // Override to do anything appropriate for the XA implementation: may be
    //  virtual.
    protected boolean isValid() {
        return true;
    }

    // Following methods must be defined by the inheriting classes
    protected abstract void commit(Xid xid, boolean onePhase) throws XAException;

    protected abstract void end(Xid xid, int flags) throws XAException;

    protected abstract void forget(Xid xid) throws XAException;

    protected abstract int getTransactionTimeout() throws XAException;

    protected abstract int prepare(Xid xid) throws XAException;

    protected abstract Xid[] recover(int flag) throws XAException;

    protected abstract void rollback(Xid xid) throws XAException;

    protected abstract boolean setTransactionTimeout(int seconds) throws XAException;

    protected abstract void start(Xid xid, int flags) throws XAException;

    // Should return a value identifying the resources accessed by this instance.
    protected abstract String getResourceId() throws XAException;
    // Returns true if the given instance uses the same resources as this one,
    //  by comparing the result of getResourceId from the two instances.
    protected boolean isSameResource(XaResourceBase xa) throws XAException {
        // Resources are equal when their ids are equal by equals. A null id from this instance
        // throws NullPointerException.
        return getResourceId().equals(xa.getResourceId());
    }
}
