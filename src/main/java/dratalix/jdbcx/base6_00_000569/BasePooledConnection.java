package dratalix.jdbcx.base6_00_000569;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.BaseExceptions;
import dratalix.jdbc.base6_00_000569.BaseMessages;

/**
 * A physical connection kept by a pool or a transaction manager. It hands out one handle at a
 * time (a new getConnection closes the previous handle), tells its listeners when a handle is
 * closed, and has one XA resource over the connection's transactions.
 */
public class BasePooledConnection implements XAConnection, ConnectionControl {
    private static String footprint = "$Revision: #1 $";


    /** The connection is in use by another transaction branch. */
    static final int XA_LOCKED = 6171;

    private final BaseExceptions exceptions = new BaseExceptions(new BaseMessages());
    private final BaseConnection connection;
    private final String resourceId;
    /** The open handle, at most one. */
    private final DependentRegistry handles = new DependentRegistry();
    private final List<ConnectionEventListener> listeners =
            new CopyOnWriteArrayList<ConnectionEventListener>();
    private XAResource xaResource;
    private boolean xaActive;
    /** The thread that holds the XA lock, null when it is free. */
    private Thread xaLockOwner;

    /**
     * resourceId names the database the connection reaches; XA resources with equal ids are the
     * same resource manager.
     */
    BasePooledConnection(BaseConnection connection, String resourceId) {
        this.connection = connection;
        this.resourceId = resourceId;
    }

    @Override
    public synchronized Connection getConnection() throws SQLException {
        if (connection.isClosed()) {
            throw exceptions.closed("PooledConnection");
        }
        BaseDependent previous = handles.findByOwner(this);
        if (previous != null) {
            previous.doClose();
            handles.remove(previous);
        }
        BaseConnectionWrapper handle = new BaseConnectionWrapper(connection, this);
        handles.add(handle);
        return handle;
    }

    void handleClosed(BaseConnectionWrapper handle) {
        handles.remove(handle);
        ConnectionEvent event = new ConnectionEvent(this);
        for (ConnectionEventListener listener : listeners) {
            listener.connectionClosed(event);
        }
    }

    @Override
    public synchronized void close() throws SQLException {
        handles.doClose();
        connection.close();
    }

    @Override
    public synchronized XAResource getXAResource() throws SQLException {
        if (xaResource == null) {
            BaseXaResource backend = new BaseXaResource(connection, this, resourceId);
            backend.initialize(XaResourceBase.STATE_ENDED);
            xaResource = new XAResourceWrapper(this, backend);
        }
        return xaResource;
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * The connection pools its prepared statements itself (maxpooledstatements), so no statement
     * events are sent.
     */
    @Override
    public void addStatementEventListener(StatementEventListener listener) {
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
    }

    /**
     * Held from start to end of a branch and around prepare, commit and rollback. Another thread
     * cannot take it meanwhile; the holding thread may take it again.
     */
    @Override
    public synchronized void acquireXaLock() throws SQLException {
        if (xaLockOwner != null && xaLockOwner != Thread.currentThread()) {
            throw exceptions.createException(XA_LOCKED, "HY000");
        }
        xaLockOwner = Thread.currentThread();
    }

    @Override
    public synchronized void releaseXaLock() {
        xaLockOwner = null;
    }

    @Override
    public synchronized void setXaActive(boolean active) {
        xaActive = active;
    }

    synchronized boolean isXaActive() {
        return xaActive;
    }
}
