/*
 * Keeps a prepared statement's parameter values in a growable array, one slot per index, and
 * passes the fixed text and that array to the query, update and run paths inherited from
 * BaseStatement on each execution. Batching copies the array on each addBatch and replays every
 * copy as an update when executeBatch runs. Stream setters read their source to the end at once,
 * so only strings and byte arrays reach the driver side from them. Engine preparation happens
 * lazily, the first time parameter metadata is asked for, and its descriptions are then cached for
 * the statement's life.
 */
package dratalix.jdbc.base6_00_000569;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * A prepared statement. Parameter values are kept as Java objects (null for SQL NULL) and handed
 * to the driver side with each execution; the text is prepared on the engine only when its
 * metadata is asked for.
 */
public class BasePreparedStatement extends BaseStatement implements PreparedStatement {

    /** Parameter index {0} is not valid. */
    static final int BAD_PARAMETER = 6012;
    /** Cannot read the stream of parameter {0}. */
    static final int STREAM_ERROR = 6013;

    /**
     * The statement text, fixed at construction; every execution and the lazy prepare use it.
     */
    private final String sql;
    /**
     * Parameter values by index minus one; it starts empty and only set grows it, so its length is
     * the highest index set so far, not the statement's parameter count.
     */
    private Object[] params = new Object[0];
    /**
     * One snapshot of params per addBatch, in call order.
     */
    private final List<Object[]> batch = new ArrayList<Object[]>();
    /**
     * Engine descriptions of the parameters, null until parameterInfo first prepares the text.
     */
    private BaseColumnInfo[] paramInfo;

    BasePreparedStatement(BaseConnection connection, BaseImplStatement impl, String sql) {
        super(connection, impl);
        this.sql = sql;
    }

    /**
     * Stores value at the 1-based index after the open check. An index below 1 fails with SQLState
     * 07009; an index past the end grows the array, e.g. setting index 3 on an empty array gives
     * length 3 with indexes 1 and 2 left null, so unset parameters below the highest one go out as
     * SQL NULL.
     */
    private void set(int index, Object value) throws SQLException {
        checkOpen();
        if (index < 1) {
            throw connection.exceptions.createException(BAD_PARAMETER,
                    new String[]{Integer.toString(index)}, "07009");
        }
        if (index > params.length) {
            params = Arrays.copyOf(params, index);
        }
        params[index - 1] = value;
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        return query(sql, params);
    }

    @Override
    public int executeUpdate() throws SQLException {
        return (int) executeLargeUpdate();
    }

    @Override
    public long executeLargeUpdate() throws SQLException {
        return update(sql, params);
    }

    @Override
    public boolean execute() throws SQLException {
        return run(sql, params);
    }

    @Override
    public void addBatch() throws SQLException {
        checkOpen();
        // A shallow clone, so later set calls do not change rows already queued, though the value
        // objects inside are shared.
        batch.add(params.clone());
    }

    @Override
    public void clearBatch() throws SQLException {
        checkOpen();
        batch.clear();
    }

    @Override
    public int[] executeBatch() throws SQLException {
        checkOpen();
        try {
            // Runs each queued row through update in queue order; how the counts are gathered and
            // failures reported is up to runBatch.
            return runBatch(batch.size(), i -> update(sql, batch.get(i)));
        } finally {
            // The queue is emptied even when a row fails, so a retry must queue its rows again.
            batch.clear();
        }
    }

    @Override
    public void clearParameters() throws SQLException {
        checkOpen();
        // Replaces the array rather than nulling its slots, so its length returns to zero; queued
        // batch rows keep their own copies.
        params = new Object[0];
    }

    private BaseColumnInfo[] parameterInfo() throws SQLException {
        checkOpen();
        // Prepares on the engine once; the descriptions are reused for every later metadata call
        // on this statement.
        if (paramInfo == null) {
            paramInfo = impl.prepare(sql);
        }
        return paramInfo;
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        return new BaseParameterMetaData(connection, parameterInfo());
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // Describes the current result rather than the prepared text, so the answer is null
        // whenever getResultSet has no result set.
        ResultSet rs = getResultSet();
        return rs == null ? null : rs.getMetaData();
    }

    /**
     * The SQL type and type name are ignored in both forms; a null value is all the driver side
     * receives.
     */
    @Override
    public void setNull(int index, int sqlType) throws SQLException {
        set(index, null);
    }

    @Override
    public void setNull(int index, int sqlType, String typeName) throws SQLException {
        set(index, null);
    }

    @Override
    public void setBoolean(int index, boolean x) throws SQLException {
        set(index, x);
    }

    /**
     * Byte, short and int are widened to long, and float to double, so the driver side sees one
     * Java type per numeric family whichever setter was used.
     */
    @Override
    public void setByte(int index, byte x) throws SQLException {
        set(index, (long) x);
    }

    @Override
    public void setShort(int index, short x) throws SQLException {
        set(index, (long) x);
    }

    @Override
    public void setInt(int index, int x) throws SQLException {
        set(index, (long) x);
    }

    @Override
    public void setLong(int index, long x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setFloat(int index, float x) throws SQLException {
        set(index, (double) x);
    }

    @Override
    public void setDouble(int index, double x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setBigDecimal(int index, BigDecimal x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setString(int index, String x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setNString(int index, String x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setBytes(int index, byte[] x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setDate(int index, Date x) throws SQLException {
        set(index, x);
    }

    /**
     * The Calendar is ignored here and in the time and timestamp forms: the value is stored
     * exactly as without one.
     */
    @Override
    public void setDate(int index, Date x, Calendar cal) throws SQLException {
        set(index, x);
    }

    @Override
    public void setTime(int index, Time x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setTime(int index, Time x, Calendar cal) throws SQLException {
        set(index, x);
    }

    @Override
    public void setTimestamp(int index, Timestamp x) throws SQLException {
        set(index, x);
    }

    @Override
    public void setTimestamp(int index, Timestamp x, Calendar cal) throws SQLException {
        set(index, x);
    }

    @Override
    public void setObject(int index, Object x) throws SQLException {
        // Normalises boxed types the same way as the primitive setters, so setObject(1, 5) and
        // setInt(1, 5) both store Long 5; every other type, null included, is stored unchanged.
        if (x instanceof Integer || x instanceof Short || x instanceof Byte) {
            x = ((Number) x).longValue();
        } else if (x instanceof Float) {
            x = ((Float) x).doubleValue();
        }
        set(index, x);
    }

    @Override
    public void setObject(int index, Object x, int targetSqlType) throws SQLException {
        // The target SQL type and scale are ignored; the value is handled as by setObject(int,
        // Object).
        setObject(index, x);
    }

    @Override
    public void setObject(int index, Object x, int targetSqlType, int scale) throws SQLException {
        setObject(index, x);
    }

    /**
     * Reads the whole reader into one string; a null reader gives a null value, i.e. SQL NULL. The
     * reader is left open.
     */
    private String read(int index, Reader reader) throws SQLException {
        if (reader == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        try {
            // Reader.read(char[]) returns at least one char or -1 at end of input, so the loop
            // ends only at end of input.
            for (int n; (n = reader.read(buf)) > 0;) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            // An IOException becomes an SQLException with code STREAM_ERROR and SQLState HY000,
            // keeping the cause; the parameter is then left as it was.
            throw connection.exceptions.createException(STREAM_ERROR,
                    new String[]{Integer.toString(index)}, "HY000", STREAM_ERROR, e);
        }
        return sb.toString();
    }

    private byte[] read(int index, InputStream in) throws SQLException {
        try {
            // Reads the stream to its end into memory; a null stream maps to SQL NULL as with
            // readers.
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw connection.exceptions.createException(STREAM_ERROR,
                    new String[]{Integer.toString(index)}, "HY000", STREAM_ERROR, e);
        }
    }

    @Override
    public void setCharacterStream(int index, Reader reader) throws SQLException {
        set(index, read(index, reader));
    }

    @Override
    public void setCharacterStream(int index, Reader reader, int length) throws SQLException {
        // Length arguments are ignored in every stream setter: the whole source is read, whatever
        // length is given.
        setCharacterStream(index, reader);
    }

    @Override
    public void setCharacterStream(int index, Reader reader, long length) throws SQLException {
        setCharacterStream(index, reader);
    }

    @Override
    public void setNCharacterStream(int index, Reader reader) throws SQLException {
        setCharacterStream(index, reader);
    }

    @Override
    public void setNCharacterStream(int index, Reader reader, long length) throws SQLException {
        setCharacterStream(index, reader);
    }

    @Override
    public void setAsciiStream(int index, InputStream x) throws SQLException {
        // The bytes are decoded as US-ASCII, so any byte above 127 becomes the Unicode replacement
        // character in the stored string.
        byte[] bytes = read(index, x);
        set(index, bytes == null ? null : new String(bytes, StandardCharsets.US_ASCII));
    }

    @Override
    public void setAsciiStream(int index, InputStream x, int length) throws SQLException {
        setAsciiStream(index, x);
    }

    @Override
    public void setAsciiStream(int index, InputStream x, long length) throws SQLException {
        setAsciiStream(index, x);
    }

    @Override
    @Deprecated
    public void setUnicodeStream(int index, InputStream x, int length) throws SQLException {
        throw connection.exceptions.notSupported("setUnicodeStream");
    }

    @Override
    public void setBinaryStream(int index, InputStream x) throws SQLException {
        set(index, read(index, x));
    }

    @Override
    public void setBinaryStream(int index, InputStream x, int length) throws SQLException {
        setBinaryStream(index, x);
    }

    @Override
    public void setBinaryStream(int index, InputStream x, long length) throws SQLException {
        setBinaryStream(index, x);
    }

    @Override
    public void setRef(int index, Ref x) throws SQLException {
        throw connection.exceptions.notSupported("setRef");
    }

    @Override
    public void setBlob(int index, Blob x) throws SQLException {
        // LOB, array, URL, RowId, SQLXML and Ref parameters are all refused; binary and character
        // data go through setBytes, setString or the stream setters instead.
        throw connection.exceptions.notSupported("setBlob");
    }

    @Override
    public void setBlob(int index, InputStream in) throws SQLException {
        throw connection.exceptions.notSupported("setBlob");
    }

    @Override
    public void setBlob(int index, InputStream in, long length) throws SQLException {
        throw connection.exceptions.notSupported("setBlob");
    }

    @Override
    public void setClob(int index, Clob x) throws SQLException {
        throw connection.exceptions.notSupported("setClob");
    }

    @Override
    public void setClob(int index, Reader reader) throws SQLException {
        throw connection.exceptions.notSupported("setClob");
    }

    @Override
    public void setClob(int index, Reader reader, long length) throws SQLException {
        throw connection.exceptions.notSupported("setClob");
    }

    @Override
    public void setNClob(int index, NClob value) throws SQLException {
        throw connection.exceptions.notSupported("setNClob");
    }

    @Override
    public void setNClob(int index, Reader reader) throws SQLException {
        throw connection.exceptions.notSupported("setNClob");
    }

    @Override
    public void setNClob(int index, Reader reader, long length) throws SQLException {
        throw connection.exceptions.notSupported("setNClob");
    }

    @Override
    public void setArray(int index, Array x) throws SQLException {
        throw connection.exceptions.notSupported("setArray");
    }

    @Override
    public void setURL(int index, URL x) throws SQLException {
        throw connection.exceptions.notSupported("setURL");
    }

    @Override
    public void setRowId(int index, RowId x) throws SQLException {
        throw connection.exceptions.notSupported("setRowId");
    }

    @Override
    public void setSQLXML(int index, SQLXML xmlObject) throws SQLException {
        throw connection.exceptions.notSupported("setSQLXML");
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        // The text-taking Statement methods are refused because a prepared statement's text is
        // fixed at construction.
        throw connection.exceptions.notSupported("addBatch(String) on a prepared statement");
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        throw connection.exceptions.notSupported("execute(String) on a prepared statement");
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        throw connection.exceptions.notSupported("executeQuery(String) on a prepared statement");
    }

    @Override
    public long executeLargeUpdate(String sql) throws SQLException {
        throw connection.exceptions.notSupported("executeUpdate(String) on a prepared statement");
    }
}
