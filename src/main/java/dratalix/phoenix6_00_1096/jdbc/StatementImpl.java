/*
 * Runs statements on the engine through the connection's core session and keeps two pieces of
 * engine-side state between calls: the prepared statement (preparedId with the text it was made
 * from) and the open result (resultId with its rows and column descriptions). execute first closes
 * the previous result, prepares again when the text differs from the prepared one, and hands the
 * answer to read, which either stores an update count or sets up the rows that next and getValue
 * walk. closeResults and freePrepared release that state on the engine, and close calls both,
 * results first.
 */
package dratalix.phoenix6_00_1096.jdbc;

import java.sql.SQLException;
import java.sql.Types;

import dratalix.jdbc.base6_00_000569.BaseColumnInfo;
import dratalix.jdbc.base6_00_000569.BaseImplStatement;
import dratalix.phoenix6_00_1096.api.core.Session;
import dratalix.phoenix6_00_1096.sql.ColumnDescriptor;
import dratalix.phoenix6_00_1096.sql.MultiErrorException;
import dratalix.phoenix6_00_1096.sql.SqlException;
import dratalix.phoenix6_00_1096.sql.navigator.RowList;
import dratalix.phoenix6_00_1096.sql.result.Result;
import dratalix.phoenix6_00_1096.sql.result.ResultMeta;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * A statement of a cloud connection. It sends the statement text to the engine through the
 * connection's core session: EXECDIRECT for plain statements, PREPARE then EXECUTE with the
 * parameter values for prepared ones. A DATA answer gives the rows, which stay on the engine
 * under the answer's result id until CLOSE_RESULT; any other answer gives the update count.
 */
public class StatementImpl extends BaseImplStatement {

    /**
     * Supplies the core session, the exception factory, the type names and the default fetch size.
     */
    private final CloudConnectionBase connection;

    /**
     * 0 means nothing is prepared; prepare sets it from the engine's acknowledgement and
     * freePrepared puts it back to 0.
     */
    private long preparedId;
    private String preparedSql;

    /**
     * 0 means no open result; cancel and closeResults only reach the engine while it is non-zero.
     */
    private long resultId;
    private RowList rows;
    /**
     * Starts as an empty array and becomes one again after a non-row answer, so getResultColumns
     * never returns null.
     */
    private BaseColumnInfo[] columns = new BaseColumnInfo[0];
    /**
     * Stays -1 while the last answer gave rows or nothing has run yet.
     */
    private long updateCount = -1;
    /**
     * The row cap of the current result; next applies it only when it is above 0.
     */
    private int maxRows;
    private int rowCount;

    public StatementImpl(CloudConnectionBase connection) {
        this.connection = connection;
    }

    /**
     * Fails with SQLState 08003 when the connection has no core session, so every request below
     * reports that instead of a NullPointerException.
     */
    private Session session() throws SQLException {
        Session session = connection.getCoreConnection();
        if (session == null) {
            throw connection.getExceptions().createException(6003, new String[]{"Connection"},
                    "08003");
        }
        return session;
    }

    /**
     * Sends a request; engine errors become the connection's SQLExceptions, the answer's warnings
     * the statement's.
     */
    private Result send(Result request) throws SQLException {
        try {
            Result answer = session().execute(request);
            // Warnings are copied only when the statement keeps a warning list, and each one keeps
            // its message, SQLState and error code.
            for (int i = 0; warnings != null && answer.warnings != null && i < answer.warnings.length; i++) {
                warnings.addWarning(6001, new String[]{answer.warnings[i].getMessage()},
                        answer.warnings[i].getSQLState(), answer.warnings[i].getErrorCode());
            }
            return answer;
        } catch (MultiErrorException ce) {
            // A MultiErrorException is translated as a whole chain, and any other engine
            // SqlException is translated singly.
            throw connection.translateExceptionChain(ce);
        } catch (SqlException ce) {
            throw connection.translateCoreException(ce);
        }
    }

    /**
     * The JDBC description of result columns or parameters; a missing name becomes C1, C2, ...
     * A column of an adapter type takes that type's name.
     */
    BaseColumnInfo[] describe(ResultMeta meta) {
        // A null meta describes no columns and gives an empty array.
        int n = meta == null ? 0 : meta.getColumnCount();
        BaseColumnInfo[] infos = new BaseColumnInfo[n];
        for (int i = 0; i < n; i++) {
            ColumnDescriptor descriptor = meta.columnDescriptors == null ? null
                    : meta.columnDescriptors[i];
            // Names are taken in this order: the meta's column names, then the descriptor's name,
            // then a position label, so the third column with neither becomes C3.
            String name = meta.columnNames != null ? meta.columnNames[i]
                    : descriptor != null ? descriptor.columnName : "C" + (i + 1);
            ColumnType type = meta.columnDataTypes == null ? null : meta.columnDataTypes[i];
            int sqlType = meta.getSqlType(i);
            // The type name is looked up only for a non-negative type id, precision is capped at
            // Integer.MAX_VALUE before the int cast, and a column without a descriptor counts as
            // nullable.
            infos[i] = new BaseColumnInfo(name, sqlType,
                    type == null || type.typeId < 0 ? null : connection.getTypeName(type.typeId),
                    type == null ? 0 : (int) Math.min(type.precision, Integer.MAX_VALUE),
                    type == null ? 0 : type.scale,
                    descriptor == null || descriptor.nullable, dataType(sqlType));
        }
        return infos;
    }

    /**
     * The data instance kind of an SQL type (see CloudConnectionBase.createDataInstance).
     */
    static int dataType(int sqlType) {
        // Several SQL types share a kind, e.g. TIME and TIME_WITH_TIMEZONE both give 56; any type
        // not listed, such as ARRAY, falls to 61.
        switch (sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
                return 51;
            case Types.BIT:
            case Types.BOOLEAN:
                return 52;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return 53;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return 54;
            case Types.DATE:
                return 55;
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return 56;
            case Types.TIMESTAMP:
                return 57;
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return 58;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return 59;
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return 60;
            default:
                return 61;
        }
    }

    @Override
    public BaseColumnInfo[] prepare(String sql) throws SQLException {
        Result request = new Result(Result.PREPARE);
        request.setMainString(sql);
        // The new statement is prepared before the old one is freed, so a failing PREPARE leaves
        // the previous prepared statement and its text in place.
        Result ack = send(request);
        freePrepared();
        preparedId = ack.getStatementId();
        preparedSql = sql;
        return describe(ack.parameterInfo);
    }

    @Override
    public boolean execute(String sql, Object[] params, int maxRows, int fetchSize)
            throws SQLException {
        // Closing the previous result first cancels its rows on the engine before a new answer can
        // replace resultId.
        closeResults();
        Result request;
        // Without parameters the text is sent directly, even if it was prepared.
        if (params == null) {
            request = new Result(Result.EXECDIRECT);
            request.setMainString(sql);
        } else {
            // The prepared statement is reused only for the same text; prepare("A") followed by
            // execute("B", params) prepares B and frees A.
            if (preparedId == 0 || !sql.equals(preparedSql)) {
                prepare(sql);
            }
            request = new Result(Result.EXECUTE);
            request.setStatementId(preparedId);
            request.setData(params);
        }
        // A fetch size of 0 takes the connection's default.
        request.setFetchSize(fetchSize == 0 ? connection.getFetchSize() : fetchSize);
        return read(send(request), maxRows);
    }

    /**
     * Asks the engine for the rows of a DatabaseMetaData method.
     */
    void getCatalogResult(String method, Object[] args) throws SQLException {
        Result request = new Result(Result.GETMETADATA);
        request.setMainString(method);
        request.setData(args);
        // A cap of 0 returns every catalog row.
        read(send(request), 0);
    }

    /**
     * Takes in the answer to an execution or a catalog request.
     */
    private boolean read(Result answer, int maxRows) throws SQLException {
        // Each answer starts a new row cap and count.
        this.maxRows = maxRows;
        this.rowCount = 0;
        // A non-DATA answer leaves no columns, which getResultColumns reports as an empty array.
        if (answer.getMode() != Result.DATA) {
            updateCount = answer.getUpdateCount();
            columns = new BaseColumnInfo[0];
            return false;
        }
        updateCount = -1;
        resultId = answer.getStatementId();
        columns = describe(answer.resultMeta);
        rows = answer.getData();
        // When the answer carries no rows, they are fetched from the engine by the result id.
        if (rows == null) {
            rows = session().executeNavigator(resultId, 0, 0, null);
        }
        return true;
    }

    @Override
    public BaseColumnInfo[] getResultColumns() {
        return columns;
    }

    @Override
    public long getUpdateCount() {
        return updateCount;
    }

    @Override
    public boolean next() throws SQLException {
        // The cap is checked before rows.next, so with maxRows 2 the third call returns false
        // without advancing the engine's rows.
        if (rows == null || (maxRows > 0 && rowCount >= maxRows) || !rows.next()) {
            return false;
        }
        rowCount++;
        return true;
    }

    @Override
    public Object getValue(int column) {
        // column is a zero-based index into the row that the last successful next reached.
        return rows.getCurrent()[column];
    }

    @Override
    public void cancel() throws SQLException {
        if (resultId != 0) {
            session().cancelRequest(resultId);
        }
    }

    @Override
    public void closeResults() throws SQLException {
        rows = null;
        // Reads the core connection directly instead of calling session(), so closing after the
        // connection is gone does not throw.
        if (resultId != 0 && connection.getCoreConnection() != null) {
            connection.getCoreConnection().cancelRequest(resultId);
        }
        resultId = 0;
    }

    private void freePrepared() throws SQLException {
        // The engine is told to free the statement only while a session exists; the fields are
        // cleared in either case unless the request fails.
        if (preparedId != 0 && connection.getCoreConnection() != null) {
            Result request = new Result(Result.FREESTMT);
            request.setStatementId(preparedId);
            send(request);
        }
        preparedId = 0;
        preparedSql = null;
    }

    @Override
    public void close() throws SQLException {
        // Results are closed before the prepared statement is freed.
        closeResults();
        freePrepared();
    }
}
