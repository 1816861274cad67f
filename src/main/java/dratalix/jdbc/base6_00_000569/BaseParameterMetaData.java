/*
 * Answers the JDBC parameter-metadata questions by handing each one, index and all, to a
 * BaseResultSetMetaData built over the parameter descriptions, so parameter n is read exactly as
 * result column n would be. BasePreparedStatement builds one from the descriptions it gets by
 * preparing its text, and a new one is made on each request.
 */
package dratalix.jdbc.base6_00_000569;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * The description of a prepared statement's parameters, as the engine reports them.
 */
public class BaseParameterMetaData implements ParameterMetaData {

    private final BaseConnection connection;
    private final BaseResultSetMetaData columns;

    BaseParameterMetaData(BaseConnection connection, BaseColumnInfo[] params) {
        this.connection = connection;
        // Parameters are described with the same BaseColumnInfo type as result columns, so the
        // column metadata class serves both.
        this.columns = new BaseResultSetMetaData(connection, params);
    }

    @Override
    public int getParameterCount() {
        return columns.getColumnCount();
    }

    @Override
    public int isNullable(int param) throws SQLException {
        return columns.isNullable(param);
    }

    @Override
    public boolean isSigned(int param) throws SQLException {
        return columns.isSigned(param);
    }

    @Override
    public int getPrecision(int param) throws SQLException {
        return columns.getPrecision(param);
    }

    @Override
    public int getScale(int param) throws SQLException {
        return columns.getScale(param);
    }

    @Override
    public int getParameterType(int param) throws SQLException {
        return columns.getColumnType(param);
    }

    @Override
    public String getParameterTypeName(int param) throws SQLException {
        return columns.getColumnTypeName(param);
    }

    @Override
    public String getParameterClassName(int param) throws SQLException {
        return columns.getColumnClassName(param);
    }

    @Override
    public int getParameterMode(int param) throws SQLException {
        // The lookup is made for its effect on param and its result is dropped; whatever index
        // gets past it reports parameterModeIn, since the descriptions carry no mode.
        columns.column(param);
        return parameterModeIn;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        // Only this object itself can be unwrapped; any other interface gives the connection's
        // not-supported exception.
        throw connection.exceptions.notSupported("unwrap to " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
