/*
 * Walks the rows of a BaseImplStatement forward once: next asks the driver side for a row and
 * copies every column's engine value into that column's BaseData, and the getters then read and
 * convert from those holders, not from the engine. Position is kept as a row counter plus an
 * after-last flag, and each index getter goes through column, which checks the open state, the
 * index and the position and records wasNull. Label getters resolve to an index with findColumn
 * before any typed getter runs. Scrolling, updates and several SQL types are refused with
 * exceptions, and close releases the rows and then either notifies the owning statement or, with
 * no statement, closes the driver statement itself.
 */
package dratalix.jdbc.base6_00_000569;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import dratalix.phoenix6_00_1096.api.ConversionException;

/**
 * A forward-only, read-only result set over the rows of a BaseImplStatement. Each column's values
 * pass through the data instance that the connection creates for the column's data type.
 */
public class BaseResultSet implements ResultSet {

    /** Column {0} not found. */
    static final int NO_COLUMN = 6014;
    /** No current row. */
    static final int NO_ROW = 6015;
    /** The result set is read-only. */
    static final int READ_ONLY = 6016;

    /**
     * The owning statement; null when a result set is built with none, in which case close also
     * closes impl.
     */
    private final BaseStatement statement;
    private final BaseConnection connection;
    private final BaseImplStatement impl;
    private final BaseColumnInfo[] columns;
    /**
     * One value holder per column, in the order of columns, refilled by each next; getters read
     * from these, never from impl.
     */
    private final BaseData[] data;
    private final BaseWarnings warnings;

    /**
     * Count of rows moved to; 0 before the first next, and it stops growing once afterLast is set.
     */
    private int row;
    /**
     * Set when impl reports no more rows; from then on next never calls impl again.
     */
    private boolean afterLast;
    private boolean closed;
    /**
     * Whether the last column read was SQL NULL, as recorded by column.
     */
    private boolean wasNull;
    /**
     * Kept only to answer getFetchSize; nothing in this class passes it to impl.
     */
    private int fetchSize;

    BaseResultSet(BaseStatement statement, BaseImplStatement impl) {
        this(statement, statement.connection, impl);
    }

    /**
     * Fixes the column list once from impl and creates each column's holder from its data type;
     * with the default createDataInstance the holder keeps values as they come.
     */
    BaseResultSet(BaseStatement statement, BaseConnection connection, BaseImplStatement impl) {
        this.statement = statement;
        this.connection = connection;
        this.impl = impl;
        this.columns = impl.getResultColumns();
        this.data = new BaseData[columns.length];
        for (int i = 0; i < columns.length; i++) {
            data[i] = connection.impl.createDataInstance(columns[i].dataType, columns[i]);
        }
        // Each result set has its own warning chain, apart from its statement's.
        this.warnings = new BaseWarnings(connection.messages);
    }

    private void checkOpen() throws SQLException {
        if (closed) {
            throw connection.exceptions.closed("ResultSet");
        }
    }

    private SQLException readOnly() {
        return connection.exceptions.createException(READ_ONLY, "HY000");
    }

    /**
     * The data of a column of the current row; wasNull follows it.
     */
    private BaseData column(int index) throws SQLException {
        // Checks run in this order: closed, then index range with SQLState 07009, then position
        // with SQLState 24000; so a bad index on a result set with no current row reports the
        // index.
        checkOpen();
        if (index < 1 || index > columns.length) {
            throw connection.exceptions.createException(NO_COLUMN,
                    new String[]{Integer.toString(index)}, "07009");
        }
        if (row == 0 || afterLast) {
            throw connection.exceptions.createException(NO_ROW, "24000");
        }
        BaseData d = data[index - 1];
        // Set before any typed conversion, so wasNull follows the last column accessed even when
        // that conversion then fails.
        wasNull = d.isNull();
        return d;
    }

    @Override
    public boolean next() throws SQLException {
        checkOpen();
        // Once the end is reached, next keeps returning false without calling impl again.
        if (afterLast) {
            return false;
        }
        try {
            if (!impl.next()) {
                afterLast = true;
                return false;
            }
            // Every column is copied on each row, whether read or not, so the holders always match
            // the current row.
            for (int i = 0; i < data.length; i++) {
                data[i].setValue(impl.getValue(i));
            }
        } catch (ConversionException e) {
            // A conversion failure while loading values surfaces as an SQLException and leaves row
            // unchanged.
            throw BaseConnection.toSQLException(e);
        }
        // Counted only after all columns of the row are loaded.
        row++;
        return true;
    }

    @Override
    public void close() throws SQLException {
        // Repeated close calls do nothing.
        if (closed) {
            return;
        }
        closed = true;
        // The rows are released first; then the owning statement is told, or, with no owner, impl
        // itself is closed.
        impl.closeResults();
        if (statement != null) {
            statement.resultSetClosed();
        } else {
            impl.close();
        }
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean wasNull() throws SQLException {
        checkOpen();
        return wasNull;
    }

    @Override
    public int findColumn(String label) throws SQLException {
        checkOpen();
        for (int i = 0; i < columns.length; i++) {
            // Matching ignores case and stops at the first hit, so with columns named ID and Id,
            // findColumn("id") gives the earlier of the two.
            if (columns[i].getName().equalsIgnoreCase(label)) {
                return i + 1;
            }
        }
        // An unknown label fails with SQLState 42S22, before any row check.
        throw connection.exceptions.createException(NO_COLUMN, new String[]{label}, "42S22");
    }

    @Override
    public String getString(int i) throws SQLException {
        return column(i).getString();
    }

    @Override
    public boolean getBoolean(int i) throws SQLException {
        return column(i).getBoolean();
    }

    @Override
    public byte getByte(int i) throws SQLException {
        // Narrowed from long by a plain cast, so an out-of-range value wraps: 300 read as a byte
        // gives 44, and 70000 read as a short gives 4464.
        return (byte) column(i).getLong();
    }

    @Override
    public short getShort(int i) throws SQLException {
        return (short) column(i).getLong();
    }

    @Override
    public int getInt(int i) throws SQLException {
        return column(i).getInt();
    }

    @Override
    public long getLong(int i) throws SQLException {
        return column(i).getLong();
    }

    @Override
    public float getFloat(int i) throws SQLException {
        // Narrowed from double, so precision beyond float is lost and values beyond float's range
        // become infinity.
        return (float) column(i).getDouble();
    }

    @Override
    public double getDouble(int i) throws SQLException {
        return column(i).getDouble();
    }

    @Override
    public BigDecimal getBigDecimal(int i) throws SQLException {
        return column(i).getBigDecimal();
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(int i, int scale) throws SQLException {
        // Rounds half up to the requested scale, e.g. 2.345 at scale 2 gives 2.35; SQL NULL stays
        // null.
        BigDecimal d = getBigDecimal(i);
        return d == null ? null : d.setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    @Deprecated
    public BigDecimal getBigDecimal(String label, int scale) throws SQLException {
        return getBigDecimal(findColumn(label), scale);
    }

    @Override
    public byte[] getBytes(int i) throws SQLException {
        return column(i).getBytes();
    }

    @Override
    public Date getDate(int i) throws SQLException {
        return column(i).getDate();
    }

    @Override
    public Date getDate(int i, Calendar cal) throws SQLException {
        // The Calendar is ignored here and in the time and timestamp forms; the result is the same
        // as without one.
        return getDate(i);
    }

    @Override
    public Time getTime(int i) throws SQLException {
        return column(i).getTime();
    }

    @Override
    public Time getTime(int i, Calendar cal) throws SQLException {
        return getTime(i);
    }

    @Override
    public Timestamp getTimestamp(int i) throws SQLException {
        return column(i).getTimestamp();
    }

    @Override
    public Timestamp getTimestamp(int i, Calendar cal) throws SQLException {
        return getTimestamp(i);
    }

    @Override
    public Object getObject(int i) throws SQLException {
        return column(i).getObject();
    }

    @Override
    public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
        // The type map is ignored in both forms.
        return getObject(i);
    }

    @Override
    public Object getObject(String label, Map<String, Class<?>> map) throws SQLException {
        return getObject(findColumn(label));
    }

    @Override
    public <T> T getObject(int i, Class<T> type) throws SQLException {
        // Uses the typed getter for the requested class, so conversions match the corresponding
        // getXxx call; any other class, Short and Float among them, falls back to getObject and
        // must already be an instance of it.
        Object value;
        if (type == String.class) {
            value = getString(i);
        } else if (type == Boolean.class) {
            value = getBoolean(i);
        } else if (type == Integer.class) {
            value = getInt(i);
        } else if (type == Long.class) {
            value = getLong(i);
        } else if (type == Double.class) {
            value = getDouble(i);
        } else if (type == BigDecimal.class) {
            value = getBigDecimal(i);
        } else if (type == byte[].class) {
            value = getBytes(i);
        } else if (type == Date.class) {
            value = getDate(i);
        } else if (type == Time.class) {
            value = getTime(i);
        } else if (type == Timestamp.class) {
            value = getTimestamp(i);
        } else {
            value = getObject(i);
        }
        // Checked after the getter so that SQL NULL gives null rather than a boxed default from a
        // primitive getter.
        if (wasNull) {
            return null;
        }
        if (!type.isInstance(value)) {
            // Calls column again only to reach the holder that builds the conversion error.
            throw column(i).conversionError(type.getName());
        }
        return type.cast(value);
    }

    @Override
    public <T> T getObject(String label, Class<T> type) throws SQLException {
        return getObject(findColumn(label), type);
    }

    @Override
    public InputStream getAsciiStream(int i) throws SQLException {
        String s = getString(i);
        // Characters outside ASCII come out as '?', since String.getBytes replaces what US-ASCII
        // cannot encode.
        return s == null ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    @Deprecated
    public InputStream getUnicodeStream(int i) throws SQLException {
        throw connection.exceptions.notSupported("getUnicodeStream");
    }

    @Override
    @Deprecated
    public InputStream getUnicodeStream(String label) throws SQLException {
        throw connection.exceptions.notSupported("getUnicodeStream");
    }

    @Override
    public InputStream getBinaryStream(int i) throws SQLException {
        byte[] b = getBytes(i);
        return b == null ? null : new ByteArrayInputStream(b);
    }

    @Override
    public Reader getCharacterStream(int i) throws SQLException {
        String s = getString(i);
        return s == null ? null : new StringReader(s);
    }

    @Override
    public Reader getNCharacterStream(int i) throws SQLException {
        return getCharacterStream(i);
    }

    @Override
    public String getNString(int i) throws SQLException {
        return getString(i);
    }

    /**
     * CLOB and BLOB columns, and LONGVARCHAR and LONGVARBINARY ones when the connection enables
     * it, answer getClob and getBlob.
     */
    private boolean isLob(int i, int lobType, int longType) throws SQLException {
        // Called for its checks and to set wasNull; the test below then uses the column's SQL
        // type, not its data type.
        column(i);
        int type = columns[i - 1].getSqlType();
        // A LONGVARCHAR or LONGVARBINARY column thus qualifies only when the driver side's
        // enableXlobOnLongVarX answers true; any other type never does.
        return type == lobType || (type == longType && connection.impl.enableXlobOnLongVarX());
    }

    @Override
    public Clob getClob(int i) throws SQLException {
        if (!isLob(i, Types.CLOB, Types.LONGVARCHAR)) {
            // Any other column type fails with the holder's conversion error naming Clob.
            throw column(i).conversionError("Clob");
        }
        String s = getString(i);
        // The value is copied into an in-memory SerialClob, separate from this result set; SQL
        // NULL gives null.
        return s == null ? null : new SerialClob(s.toCharArray());
    }

    @Override
    public NClob getNClob(int i) throws SQLException {
        throw connection.exceptions.notSupported("getNClob");
    }

    @Override
    public Blob getBlob(int i) throws SQLException {
        if (!isLob(i, Types.BLOB, Types.LONGVARBINARY)) {
            throw column(i).conversionError("Blob");
        }
        byte[] b = getBytes(i);
        // Same rules for binary columns, with the bytes copied into an in-memory SerialBlob.
        return b == null ? null : new SerialBlob(b);
    }

    @Override
    public Ref getRef(int i) throws SQLException {
        throw connection.exceptions.notSupported("getRef");
    }

    @Override
    public Array getArray(int i) throws SQLException {
        throw connection.exceptions.notSupported("getArray");
    }

    @Override
    public URL getURL(int i) throws SQLException {
        throw connection.exceptions.notSupported("getURL");
    }

    @Override
    public RowId getRowId(int i) throws SQLException {
        throw connection.exceptions.notSupported("getRowId");
    }

    @Override
    public SQLXML getSQLXML(int i) throws SQLException {
        throw connection.exceptions.notSupported("getSQLXML");
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        // Built fresh on each call over the same column list.
        return new BaseResultSetMetaData(connection, columns);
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
    public String getCursorName() throws SQLException {
        throw connection.exceptions.notSupported("getCursorName");
    }

    @Override
    public Statement getStatement() throws SQLException {
        checkOpen();
        // Null for a result set created without a statement.
        return statement;
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        checkOpen();
        // With no rows at all, the first next sets afterLast while row stays 0, so from then on
        // isBeforeFirst and isAfterLast both answer false.
        return row == 0 && !afterLast;
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        checkOpen();
        // The row > 0 test keeps an empty result from ever reporting after-last.
        return afterLast && row > 0;
    }

    @Override
    public boolean isFirst() throws SQLException {
        checkOpen();
        // True only while on row 1; once past the end, row keeps its count but afterLast rules
        // this out.
        return row == 1 && !afterLast;
    }

    @Override
    public boolean isLast() throws SQLException {
        // Refused: this class learns a row was last only after next has returned false.
        throw connection.exceptions.notSupported("isLast");
    }

    @Override
    public int getRow() throws SQLException {
        checkOpen();
        // Past the end the position is reported as 0, though row still holds the count of rows
        // read.
        return afterLast ? 0 : row;
    }

    private SQLException forwardOnly() {
        return connection.exceptions.notSupported("scrolling a forward-only result set");
    }

    @Override
    public void beforeFirst() throws SQLException {
        // Every positioning call other than next is refused, matching the TYPE_FORWARD_ONLY that
        // getType reports.
        throw forwardOnly();
    }

    @Override
    public void afterLast() throws SQLException {
        throw forwardOnly();
    }

    @Override
    public boolean first() throws SQLException {
        throw forwardOnly();
    }

    @Override
    public boolean last() throws SQLException {
        throw forwardOnly();
    }

    @Override
    public boolean absolute(int row) throws SQLException {
        throw forwardOnly();
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        throw forwardOnly();
    }

    @Override
    public boolean previous() throws SQLException {
        throw forwardOnly();
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        checkOpen();
        // Only FETCH_FORWARD is accepted, and accepting it changes nothing.
        if (direction != FETCH_FORWARD) {
            throw forwardOnly();
        }
    }

    @Override
    public int getFetchDirection() throws SQLException {
        checkOpen();
        return FETCH_FORWARD;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        checkOpen();
        // Any value is stored, negatives included; it has no effect on reading.
        fetchSize = rows;
    }

    @Override
    public int getFetchSize() throws SQLException {
        checkOpen();
        return fetchSize;
    }

    @Override
    public int getType() throws SQLException {
        checkOpen();
        return TYPE_FORWARD_ONLY;
    }

    @Override
    public int getConcurrency() throws SQLException {
        checkOpen();
        return CONCUR_READ_ONLY;
    }

    @Override
    public int getHoldability() throws SQLException {
        checkOpen();
        // A fixed answer; no holdability setting is kept.
        return CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object itself, through any type it implements, can be unwrapped.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw connection.exceptions.notSupported("unwrap to " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    @Override
    public String getString(String label) throws SQLException {
        // Every label getter resolves its label with findColumn and then calls the index form, so
        // a label error comes before any row or conversion error.
        return getString(findColumn(label));
    }

    @Override
    public boolean getBoolean(String label) throws SQLException {
        return getBoolean(findColumn(label));
    }

    @Override
    public byte getByte(String label) throws SQLException {
        return getByte(findColumn(label));
    }

    @Override
    public short getShort(String label) throws SQLException {
        return getShort(findColumn(label));
    }

    @Override
    public int getInt(String label) throws SQLException {
        return getInt(findColumn(label));
    }

    @Override
    public long getLong(String label) throws SQLException {
        return getLong(findColumn(label));
    }

    @Override
    public float getFloat(String label) throws SQLException {
        return getFloat(findColumn(label));
    }

    @Override
    public double getDouble(String label) throws SQLException {
        return getDouble(findColumn(label));
    }

    @Override
    public BigDecimal getBigDecimal(String label) throws SQLException {
        return getBigDecimal(findColumn(label));
    }

    @Override
    public byte[] getBytes(String label) throws SQLException {
        return getBytes(findColumn(label));
    }

    @Override
    public Date getDate(String label) throws SQLException {
        return getDate(findColumn(label));
    }

    @Override
    public Time getTime(String label) throws SQLException {
        return getTime(findColumn(label));
    }

    @Override
    public Timestamp getTimestamp(String label) throws SQLException {
        return getTimestamp(findColumn(label));
    }

    @Override
    public InputStream getAsciiStream(String label) throws SQLException {
        return getAsciiStream(findColumn(label));
    }

    @Override
    public InputStream getBinaryStream(String label) throws SQLException {
        return getBinaryStream(findColumn(label));
    }

    @Override
    public Object getObject(String label) throws SQLException {
        return getObject(findColumn(label));
    }

    @Override
    public Reader getCharacterStream(String label) throws SQLException {
        return getCharacterStream(findColumn(label));
    }

    @Override
    public Clob getClob(String label) throws SQLException {
        return getClob(findColumn(label));
    }

    @Override
    public Blob getBlob(String label) throws SQLException {
        return getBlob(findColumn(label));
    }

    @Override
    public String getNString(String label) throws SQLException {
        return getNString(findColumn(label));
    }

    @Override
    public Reader getNCharacterStream(String label) throws SQLException {
        return getNCharacterStream(findColumn(label));
    }

    @Override
    public NClob getNClob(String label) throws SQLException {
        // The label is resolved before the refusal, so an unknown label reports the missing column
        // rather than not-supported.
        return getNClob(findColumn(label));
    }

    @Override
    public Ref getRef(String label) throws SQLException {
        return getRef(findColumn(label));
    }

    @Override
    public Array getArray(String label) throws SQLException {
        return getArray(findColumn(label));
    }

    @Override
    public URL getURL(String label) throws SQLException {
        return getURL(findColumn(label));
    }

    @Override
    public RowId getRowId(String label) throws SQLException {
        return getRowId(findColumn(label));
    }

    @Override
    public SQLXML getSQLXML(String label) throws SQLException {
        return getSQLXML(findColumn(label));
    }

    @Override
    public Date getDate(String label, Calendar cal) throws SQLException {
        return getDate(findColumn(label), cal);
    }

    @Override
    public Time getTime(String label, Calendar cal) throws SQLException {
        return getTime(findColumn(label), cal);
    }

    @Override
    public Timestamp getTimestamp(String label, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(label), cal);
    }

    @Override
    public void updateBoolean(int i, boolean x) throws SQLException {
        // Every update method throws the READ_ONLY exception with SQLState HY000, whatever its
        // arguments and even after close, since no open check is made.
        throw readOnly();
    }

    @Override
    public void updateBoolean(String l, boolean x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateByte(int i, byte x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateByte(String l, byte x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateShort(int i, short x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateShort(String l, short x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateInt(int i, int x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateInt(String l, int x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateLong(int i, long x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateLong(String l, long x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateFloat(int i, float x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateFloat(String l, float x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateDouble(int i, double x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateDouble(String l, double x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBigDecimal(int i, BigDecimal x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBigDecimal(String l, BigDecimal x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateString(int i, String x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateString(String l, String x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBytes(int i, byte[] x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBytes(String l, byte[] x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateDate(int i, Date x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateDate(String l, Date x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateTime(int i, Time x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateTime(String l, Time x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateTimestamp(int i, Timestamp x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateTimestamp(String l, Timestamp x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateObject(int i, Object x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateObject(String l, Object x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNull(int i) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNull(String l) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateObject(int i, Object x, int s) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateObject(String l, Object x, int s) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNString(int i, String x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNString(String l, String x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(int i, InputStream x, int n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(String l, InputStream x, int n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(int i, InputStream x, long n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(String l, InputStream x, long n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(int i, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateAsciiStream(String l, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(int i, InputStream x, int n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(String l, InputStream x, int n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(int i, InputStream x, long n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(String l, InputStream x, long n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(int i, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBinaryStream(String l, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(int i, Reader x, int n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(String l, Reader x, int n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(int i, Reader x, long n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(String l, Reader x, long n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(int i, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateCharacterStream(String l, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNCharacterStream(int i, Reader x, long n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNCharacterStream(String l, Reader x, long n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNCharacterStream(int i, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNCharacterStream(String l, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRef(int i, Ref x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRef(String l, Ref x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(int i, Blob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(String l, Blob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(int i, InputStream x, long n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(String l, InputStream x, long n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(int i, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateBlob(String l, InputStream x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(int i, Clob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(String l, Clob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(int i, Reader x, long n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(String l, Reader x, long n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(int i, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateClob(String l, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(int i, NClob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(String l, NClob x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(int i, Reader x, long n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(String l, Reader x, long n) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(int i, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateNClob(String l, Reader x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateArray(int i, Array x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateArray(String l, Array x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRowId(int i, RowId x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRowId(String l, RowId x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateSQLXML(int i, SQLXML x) throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateSQLXML(String l, SQLXML x) throws SQLException {
        throw readOnly();
    }

    /**
     * Row inserts, updates, deletes, refreshes and insert-row moves are refused like the column
     * updates.
     */
    @Override
    public void insertRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void updateRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void deleteRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void refreshRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        throw readOnly();
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        throw readOnly();
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        // With no updates possible these three always answer false, and with no open check they
        // answer even after close.
        return false;
    }

    @Override
    public boolean rowInserted() throws SQLException {
        return false;
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        return false;
    }

}
