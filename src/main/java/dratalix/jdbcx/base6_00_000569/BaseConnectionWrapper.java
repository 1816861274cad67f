/*
 * Gives applications a Connection that stands in front of one physical BaseConnection handed in by
 * a BasePooledConnection owner. Almost every call goes through conn(), which throws the closed
 * error once the connection field is null, and otherwise forwards the call unchanged. close nulls
 * the field first and then reports the handle to the owner through handleClosed, so the handle can
 * no longer reach the physical connection. Transaction control (commit, both rollbacks and
 * setAutoCommit) goes through local(), which also asks the owner whether an XA branch is active
 * before forwarding.
 */
package dratalix.jdbcx.base6_00_000569;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import dratalix.jdbc.base.BaseConnectionInternal;
import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.BaseExceptions;
import dratalix.jdbc.base6_00_000569.BaseMessages;
import dratalix.jdbc.extensions.DDBulkLoad;

/**
 * The connection handle that a pooled or XA connection hands out. Calls go to the physical
 * connection; close gives the physical connection back to the pool. While an XA branch is active
 * the handle refuses commit, rollback and setAutoCommit.
 */
public class BaseConnectionWrapper implements Connection, BaseDependent, BaseConnectionInternal {
    private static String footprint = "$Revision: #1 $";


    /** {0} is not allowed during a global transaction. */
    static final int XA_ACTIVE = 6170;

    /**
     * Builds the driver's SQLExceptions from message numbers; each handle has its own instance.
     */
    private final BaseExceptions exceptions = new BaseExceptions(new BaseMessages());
    /**
     * Asked for the XA state on every transaction-control call and told when this handle closes;
     * fixed for the life of the handle.
     */
    private final BasePooledConnection owner;
    /** The physical connection; null once this handle is closed. */
    private BaseConnection connection;

    /**
     * Package-private, so handles are created only from this package; both references are stored
     * as given.
     */
    BaseConnectionWrapper(BaseConnection connection, BasePooledConnection owner) {
        this.connection = connection;
        this.owner = owner;
    }

    /**
     * The single gate for delegation: a null field means the handle is closed, and the error names
     * "Connection", so no caller reaches the physical connection after close.
     */
    private BaseConnection conn() throws SQLException {
        if (connection == null) {
            throw exceptions.closed("Connection");
        }
        return connection;
    }

    /**
     * setClientInfo may only throw SQLClientInfoException, so the closed error is rebuilt as one
     * with the same message; the map of failed properties is passed as null.
     */
    private BaseConnection clientInfoTarget() throws SQLClientInfoException {
        if (connection == null) {
            throw new SQLClientInfoException(exceptions.closed("Connection").getMessage(), null);
        }
        return connection;
    }

    /** The physical connection for local transaction control. */
    private BaseConnection local(String call) throws SQLException {
        // The closed check comes first, so a closed handle reports closed rather than the XA
        // error.
        BaseConnection c = conn();
        if (owner.isXaActive()) {
            // The call name fills the message argument, e.g. commit() during an active branch
            // yields error 6170 for "commit" with SQLState 2D000, and the physical connection is
            // not touched.
            throw exceptions.createException(XA_ACTIVE, new String[]{call}, "2D000");
        }
        return c;
    }

    /**
     * Only detaches; the owner is not notified here, which close adds. Any later call through
     * conn() fails as closed.
     */
    @Override
    public void doClose() {
        connection = null;
    }

    @Override
    public Object getOwner() {
        return owner;
    }

    @Override
    public void close() throws SQLException {
        // A second close finds the field null and does nothing, so handleClosed runs at most once
        // per handle from here. Detaching before notifying means the owner already sees the handle
        // as closed.
        if (connection != null) {
            doClose();
            owner.handleClosed(this);
        }
    }

    @Override
    public boolean isClosed() {
        return connection == null;
    }

    /**
     * Closes on the calling thread, the same way as close; the executor is not used.
     */
    @Override
    public void abort(Executor executor) throws SQLException {
        close();
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        // Reads the field once so the null check and the call use the same reference; a closed
        // handle reports false instead of throwing.
        BaseConnection c = connection;
        return c != null && c.isValid(timeout);
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        // The metadata is wrapped with this handle passed in, rather than the physical
        // connection's object being returned directly.
        return new DatabaseMetaDataWrapper(conn().getMetaData(), this);
    }

    @Override
    public void commit() throws SQLException {
        local("commit").commit();
    }

    @Override
    public void rollback() throws SQLException {
        local("rollback").rollback();
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        // Rollback to a savepoint is refused under the same name as a full rollback.
        local("rollback").rollback(savepoint);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        local("setAutoCommit").setAutoCommit(autoCommit);
    }

    @Override
    public DDBulkLoad createBulkLoadObject() throws SQLException {
        return conn().createBulkLoadObject();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // The handle comes first: unwrap(Connection.class) returns this handle itself, not the
        // physical connection. Only types the handle does not implement are asked of the physical
        // connection.
        return iface.isInstance(this) ? iface.cast(this) : conn().unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || conn().isWrapperFor(iface);
    }

    @Override
    public void clearWarnings() throws SQLException {
        conn().clearWarnings();
    }

    /**
     * From here on each method forwards unchanged through conn(), so each throws the closed error
     * once the handle is closed; objects they return come from the physical connection as they
     * are, without being wrapped.
     */
    @Override
    public Array createArrayOf(String p1, Object[] p2) throws SQLException {
        return conn().createArrayOf(p1, p2);
    }

    @Override
    public Blob createBlob() throws SQLException {
        return conn().createBlob();
    }

    @Override
    public Clob createClob() throws SQLException {
        return conn().createClob();
    }

    @Override
    public NClob createNClob() throws SQLException {
        return conn().createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        return conn().createSQLXML();
    }

    @Override
    public Statement createStatement() throws SQLException {
        return conn().createStatement();
    }

    @Override
    public Statement createStatement(int p1, int p2, int p3) throws SQLException {
        return conn().createStatement(p1, p2, p3);
    }

    @Override
    public Statement createStatement(int p1, int p2) throws SQLException {
        return conn().createStatement(p1, p2);
    }

    @Override
    public Struct createStruct(String p1, Object[] p2) throws SQLException {
        return conn().createStruct(p1, p2);
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return conn().getAutoCommit();
    }

    @Override
    public String getCatalog() throws SQLException {
        return conn().getCatalog();
    }

    /**
     * Reading client info uses conn(), since these getters may throw a plain SQLException.
     */
    @Override
    public Properties getClientInfo() throws SQLException {
        return conn().getClientInfo();
    }

    @Override
    public String getClientInfo(String p1) throws SQLException {
        return conn().getClientInfo(p1);
    }

    @Override
    public int getHoldability() throws SQLException {
        return conn().getHoldability();
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        return conn().getNetworkTimeout();
    }

    @Override
    public String getSchema() throws SQLException {
        return conn().getSchema();
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return conn().getTransactionIsolation();
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return conn().getTypeMap();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return conn().getWarnings();
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return conn().isReadOnly();
    }

    @Override
    public String nativeSQL(String p1) throws SQLException {
        return conn().nativeSQL(p1);
    }

    @Override
    public CallableStatement prepareCall(String p1, int p2, int p3, int p4) throws SQLException {
        return conn().prepareCall(p1, p2, p3, p4);
    }

    @Override
    public CallableStatement prepareCall(String p1, int p2, int p3) throws SQLException {
        return conn().prepareCall(p1, p2, p3);
    }

    @Override
    public CallableStatement prepareCall(String p1) throws SQLException {
        return conn().prepareCall(p1);
    }

    @Override
    public PreparedStatement prepareStatement(String p1, int[] p2) throws SQLException {
        return conn().prepareStatement(p1, p2);
    }

    @Override
    public PreparedStatement prepareStatement(String p1, String[] p2) throws SQLException {
        return conn().prepareStatement(p1, p2);
    }

    @Override
    public PreparedStatement prepareStatement(String p1, int p2, int p3, int p4) throws SQLException {
        return conn().prepareStatement(p1, p2, p3, p4);
    }

    @Override
    public PreparedStatement prepareStatement(String p1, int p2, int p3) throws SQLException {
        return conn().prepareStatement(p1, p2, p3);
    }

    @Override
    public PreparedStatement prepareStatement(String p1, int p2) throws SQLException {
        return conn().prepareStatement(p1, p2);
    }

    @Override
    public PreparedStatement prepareStatement(String p1) throws SQLException {
        return conn().prepareStatement(p1);
    }

    @Override
    public void releaseSavepoint(Savepoint p1) throws SQLException {
        conn().releaseSavepoint(p1);
    }

    @Override
    public void setCatalog(String p1) throws SQLException {
        conn().setCatalog(p1);
    }

    @Override
    public void setClientInfo(String p1, String p2) throws SQLClientInfoException {
        clientInfoTarget().setClientInfo(p1, p2);
    }

    @Override
    public void setClientInfo(Properties p1) throws SQLClientInfoException {
        clientInfoTarget().setClientInfo(p1);
    }

    @Override
    public void setHoldability(int p1) throws SQLException {
        conn().setHoldability(p1);
    }

    @Override
    public void setNetworkTimeout(Executor p1, int p2) throws SQLException {
        conn().setNetworkTimeout(p1, p2);
    }

    @Override
    public void setReadOnly(boolean p1) throws SQLException {
        conn().setReadOnly(p1);
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        return conn().setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String p1) throws SQLException {
        return conn().setSavepoint(p1);
    }

    @Override
    public void setSchema(String p1) throws SQLException {
        conn().setSchema(p1);
    }

    @Override
    public void setTransactionIsolation(int p1) throws SQLException {
        conn().setTransactionIsolation(p1);
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> p1) throws SQLException {
        conn().setTypeMap(p1);
    }
}
