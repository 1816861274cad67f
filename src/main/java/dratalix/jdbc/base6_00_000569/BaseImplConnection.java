package dratalix.jdbc.base6_00_000569;

import java.sql.SQLException;

/**
 * The driver side of a connection. BaseConnection sets the fields, calls open() and wraps what
 * the create methods return in its java.sql objects.
 */
public abstract class BaseImplConnection {

    /** The connection's properties; connProps and properties name the same object. */
    protected BaseConnectionProperties connectionProperties;
    protected BaseConnectionProperties connProps;
    protected BaseConnectionProperties properties;

    protected BaseExceptions exceptions;
    protected BaseWarnings warnings;

    /** The user's connection that owns this one. */
    protected BaseConnection connectionContext;

    final void init(BaseConnection connection, BaseConnectionProperties props) {
        this.connectionProperties = props;
        this.connProps = props;
        this.properties = props;
        this.exceptions = connection.exceptions;
        this.warnings = connection.warnings;
        this.connectionContext = connection;
    }

    public BaseExceptions getExceptions() {
        return exceptions;
    }

    public abstract void open() throws SQLException;

    public abstract void close() throws SQLException;

    protected abstract String getCatalog() throws SQLException;

    public abstract boolean supportsQueryTimeout();

    /** Whether LONGVARCHAR and LONGVARBINARY columns also answer getClob and getBlob. */
    protected abstract boolean enableXlobOnLongVarX();

    protected abstract BaseImplDatabaseMetaData createImplDatabaseMetaData() throws SQLException;

    protected abstract BaseImplStatement createImplStatement(int resultSetType,
            int resultSetConcurrency) throws SQLException;

    public abstract BaseEscapeTranslator createEscapeTranslator() throws SQLException;

    public abstract BaseImplBulkLoad createImplBulkLoad();

    public abstract String getBulkCsvFileDefaultEncoding();

    public abstract boolean getBulkSupportsTimeout();

    public abstract void setReadOnly(boolean readOnly) throws SQLException;

    protected abstract void commitTransaction() throws SQLException;

    protected abstract void rollbackTransaction() throws SQLException;

    protected abstract void startManualTransactionMode() throws SQLException;

    protected abstract void stopManualTransactionMode() throws SQLException;

    protected abstract boolean supportsRowId();

    /**
     * The version text of the driver's components, given the base's own (see
     * BaseDriver.VERSIONS).
     */
    protected abstract String getComponentVersions(String versions);

    /**
     * The holder for values of the given data type; the base keeps values as they come.
     */
    public BaseData createDataInstance(int type, BaseColumnInfo info) {
        return new BaseData(connectionContext, info.getSqlType()) {
        };
    }

    protected abstract void getImplPropertyInfo(BaseDriverPropertyInfos results);

    /** Whether a connection needs the user property. */
    public abstract boolean requiresUserId();

    /** The database's name of a type. */
    public abstract String getTypeName(int typeId);

    /**
     * The name under which the connection's schema map is kept, for the given user and database
     * name: the user.
     */
    public String getSchemaMapName(String user, String name) throws SQLException {
        return user;
    }
}
