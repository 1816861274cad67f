/*
 * Implements java.sql.Connection over the driver's BaseImplConnection. open initialises and opens
 * the implementation, then reads the read-only flag and sets up the optional statement pool. Each
 * statement created afterwards is registered in the statements list, and close closes those before
 * the pool and the implementation. Most calls start with checkOpen, and only forward-only,
 * read-only statements can be created. SQL goes through a lazily created escape translator before
 * it is prepared.
 */
package dratalix.jdbc.base6_00_000569;

import java.io.File;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import dratalix.jdbc.base.BaseConnectionInternal;
import dratalix.jdbc.extensions.DDBulkLoad;
import dratalix.phoenix6_00_1096.api.ConversionException;

/**
 * The connection the application holds. It wraps the driver's BaseImplConnection: statements,
 * metadata and transactions go to it, and its errors come back as SQLExceptions.
 */
public class BaseConnection implements Connection, BaseConnectionInternal {

    /** The user property is required. */
    static final int USER_REQUIRED = 6007;

    /**
     * The exception and warning factories share one message catalogue. BaseBulkLoad, BaseData and
     * BaseDatabaseMetaData raise their errors through exceptions.
     */
    final BaseMessages messages = new BaseMessages();
    final BaseExceptions exceptions = new BaseExceptions(messages);
    final BaseWarnings warnings = new BaseWarnings(messages);

    final BaseImplConnection impl;

    /** The directory under which the connection keeps its files when no path is given. */
    public final String baseDirectory =
            System.getProperty("user.home") + File.separator + ".dratalix" + File.separator;

    /**
     * Statements are added by register and removed by removeStatement; close walks this list.
     */
    private final List<BaseStatement> statements = new ArrayList<BaseStatement>();

    /** The URL the driver opened this connection with. */
    String url;
    /**
     * Created on the first translate rather than at open.
     */
    private BaseEscapeTranslator escapeTranslator;
    /** The prepared statements kept for reuse; null unless maxpooledstatements > 0. */
    private BaseStatementPool statementPool;
    private boolean closed;
    /**
     * Defaults are auto-commit on, no isolation and cursors closed at commit. isolation and
     * holdability are only stored and returned and are not passed to the implementation.
     */
    private boolean autoCommit = true;
    private boolean readOnly;
    private int isolation = TRANSACTION_NONE;
    private int holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

    BaseConnection(BaseImplConnection impl) {
        this.impl = impl;
    }

    public BaseImplConnection getImplConnection() {
        return impl;
    }

    void open(BaseConnectionProperties props) throws SQLException {
        // The implementation is initialised before the user check, so requiresUserId is asked of
        // an initialised implementation. A missing or empty user then fails with SQLState 28000
        // before impl.open is tried.
        impl.init(this, props);
        char[] user = props.getUser();
        if (impl.requiresUserId() && (user == null || user.length == 0)) {
            throw exceptions.createException(USER_REQUIRED, "28000");
        }
        try {
            impl.open();
        } catch (ConversionException e) {
            throw toSQLException(e);
        }
        // The key is read case-insensitively and is true only for "true". It sets the flag without
        // calling impl.setReadOnly.
        readOnly = props.getBoolean("readonly");
        // May be null, and prepareStatement checks for that on each call.
        statementPool = BaseStatementPool.open(this, props);
    }

    /**
     * An error the driver side raised as an unchecked ConversionException.
     */
    static SQLException toSQLException(ConversionException e) {
        // The ConversionException is kept as the cause.
        return new SQLException(e.getMessage(), e.getSQLState(), e.getErrorCode(), e);
    }

    void checkOpen() throws SQLException {
        if (closed) {
            throw exceptions.closed("Connection");
        }
    }

    /**
     * nativeSQL also goes through here, so it returns exactly the text prepared statements are
     * built from.
     */
    String translate(String sql) throws SQLException {
        checkOpen();
        if (escapeTranslator == null) {
            escapeTranslator = impl.createEscapeTranslator();
        }
        return escapeTranslator.translate(sql);
    }

    void removeStatement(BaseStatement statement) {
        statements.remove(statement);
    }

    /**
     * Generic, so callers get back the statement's own type, such as BasePreparedStatement, once
     * it is recorded.
     */
    private <T extends BaseStatement> T register(T statement) {
        statements.add(statement);
        return statement;
    }

    BaseImplStatement createImplStatement(int type, int concurrency) throws SQLException {
        checkOpen();
        // Any other type or concurrency is refused before the implementation is asked. This
        // matches supportsResultSetType and supportsResultSetConcurrency in the metadata.
        if (type != ResultSet.TYPE_FORWARD_ONLY || concurrency != ResultSet.CONCUR_READ_ONLY) {
            throw exceptions.notSupported("scrollable or updatable result sets");
        }
        return impl.createImplStatement(type, concurrency);
    }

    @Override
    public DDBulkLoad createBulkLoadObject() throws SQLException {
        // Each call makes a new bulk load with its own table name and timeout.
        return new BaseBulkLoad(this);
    }

    @Override
    public Statement createStatement() throws SQLException {
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public Statement createStatement(int type, int concurrency) throws SQLException {
        return register(new BaseStatement(this, createImplStatement(type, concurrency)));
    }

    @Override
    public Statement createStatement(int type, int concurrency, int holdability)
            throws SQLException {
        // The holdability argument is ignored.
        return createStatement(type, concurrency);
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int type, int concurrency)
            throws SQLException {
        // Translating first also checks that the connection is open. The pool is asked with the
        // original SQL text, type and concurrency, while the statement is built with the
        // translated text.
        String translated = translate(sql);
        BaseImplStatement statement = statementPool == null
                ? createImplStatement(type, concurrency)
                : statementPool.take(sql, type, concurrency);
        return register(new BasePreparedStatement(this, statement, translated));
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int type, int concurrency,
            int holdability) throws SQLException {
        return prepareStatement(sql, type, concurrency);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
            throws SQLException {
        return prepareStatement(sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
            throws SQLException {
        throw exceptions.notSupported("generated keys");
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames)
            throws SQLException {
        throw exceptions.notSupported("generated keys");
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        throw exceptions.notSupported("prepareCall");
    }

    @Override
    public CallableStatement prepareCall(String sql, int type, int concurrency)
            throws SQLException {
        throw exceptions.notSupported("prepareCall");
    }

    @Override
    public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability)
            throws SQLException {
        throw exceptions.notSupported("prepareCall");
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        return translate(sql);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkOpen();
        // The implementation is told only on a real change, so a repeated setAutoCommit(false)
        // does not start manual transaction mode twice.
        if (autoCommit != this.autoCommit) {
            if (autoCommit) {
                impl.stopManualTransactionMode();
            } else {
                impl.startManualTransactionMode();
            }
            // Set after the implementation call, so if that call throws the flag keeps its old
            // value.
            this.autoCommit = autoCommit;
        }
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        checkOpen();
        return autoCommit;
    }

    @Override
    public void commit() throws SQLException {
        checkOpen();
        impl.commitTransaction();
    }

    @Override
    public void rollback() throws SQLException {
        checkOpen();
        impl.rollbackTransaction();
    }

    @Override
    public void close() throws SQLException {
        // A second close returns at once.
        if (closed) {
            return;
        }
        // The loop walks a copy so it stays valid if closing a statement removes it from the list
        // through removeStatement.
        for (BaseStatement statement : new ArrayList<BaseStatement>(statements)) {
            statement.close();
        }
        if (statementPool != null) {
            statementPool.close();
        }
        // Marked closed before impl.close, so even if that call throws, later calls see a closed
        // connection.
        closed = true;
        impl.close();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        return ClassNames.metaDataProvider.getMetaData(this, null);
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        checkOpen();
        // The implementation is told first; the local flag changes only if that call succeeds.
        impl.setReadOnly(readOnly);
        this.readOnly = readOnly;
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        checkOpen();
        return readOnly;
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        // Beyond the open check the catalog argument is ignored; getCatalog asks the
        // implementation.
        checkOpen();
    }

    @Override
    public String getCatalog() throws SQLException {
        checkOpen();
        return impl.getCatalog();
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        // Any value is stored without checking it against the levels the metadata reports as
        // supported.
        isolation = level;
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        checkOpen();
        return isolation;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return warnings.get();
    }

    @Override
    public void clearWarnings() throws SQLException {
        checkOpen();
        warnings.clear();
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        // Returns an empty map even when closed, since it skips checkOpen.
        return Collections.emptyMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        throw exceptions.notSupported("setTypeMap");
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        checkOpen();
        this.holdability = holdability;
    }

    @Override
    public int getHoldability() throws SQLException {
        checkOpen();
        return holdability;
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        throw exceptions.notSupported("savepoints");
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        throw exceptions.notSupported("savepoints");
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        throw exceptions.notSupported("savepoints");
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw exceptions.notSupported("savepoints");
    }

    @Override
    public Clob createClob() throws SQLException {
        throw exceptions.notSupported("createClob");
    }

    @Override
    public Blob createBlob() throws SQLException {
        throw exceptions.notSupported("createBlob");
    }

    @Override
    public NClob createNClob() throws SQLException {
        throw exceptions.notSupported("createNClob");
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw exceptions.notSupported("createSQLXML");
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw exceptions.notSupported("createArrayOf");
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw exceptions.notSupported("createStruct");
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        // The timeout is not used; the answer only says whether close has run.
        return !closed;
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // Client info is not supported: every set throws, and reads return null or an empty
        // Properties.
        throw new SQLClientInfoException();
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new SQLClientInfoException();
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        return null;
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return new Properties();
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        // The schema argument is ignored beyond the open check.
        checkOpen();
    }

    @Override
    public String getSchema() throws SQLException {
        checkOpen();
        return null;
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        // Closes on the calling thread; the executor is not used.
        close();
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw exceptions.notSupported("setNetworkTimeout");
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        // 0 is the JDBC value for no network timeout.
        return 0;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object itself can be unwrapped, to any type it is an instance of, including
        // BaseConnectionInternal.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw exceptions.notSupported("unwrap to " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
