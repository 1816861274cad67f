/*
 * Describes a result set's columns from the column-info array it is given, answering each
 * ResultSetMetaData call by 1-based column number. Every per-column method goes through column(),
 * so even the methods that return a fixed answer reject a bad index. The Java class name and case
 * sensitivity come from the column's SQL type through className. Type names prefer the column's
 * own name and fall back to the JDBC name of its SQL type.
 */
package dratalix.jdbc.base6_00_000569;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The description of a result set's columns.
 */
public class BaseResultSetMetaData implements ResultSetMetaData {

    private final BaseConnection connection;
    /**
     * Indexed from 0, while callers pass JDBC column numbers from 1; the length is the column
     * count.
     */
    private final BaseColumnInfo[] columns;

    BaseResultSetMetaData(BaseConnection connection, BaseColumnInfo[] columns) {
        this.connection = connection;
        this.columns = columns;
    }

    BaseColumnInfo column(int index) throws SQLException {
        // Accepts 1 to columns.length only. With three columns, 0 and 4 both throw NO_COLUMN with
        // SQLState 07009, and an empty array rejects every index.
        if (index < 1 || index > columns.length) {
            throw connection.exceptions.createException(BaseResultSet.NO_COLUMN,
                    new String[]{Integer.toString(index)}, "07009");
        }
        // Converts the 1-based JDBC number to an array index, so column 1 is columns[0].
        return columns[index - 1];
    }

    /**
     * The column's type name (the adapter type's name, see impl.getTypeName), else the JDBC name
     * of its SQL type.
     */
    static String typeName(BaseConnection connection, BaseColumnInfo column) {
        String name = column.getTypeName();
        // JDBCType.valueOf throws IllegalArgumentException for an int that is no JDBC type code,
        // so a column without a type name needs a standard SQL type.
        return name != null ? name : java.sql.JDBCType.valueOf(column.getSqlType()).getName();
    }

    /**
     * The Java class of the values getObject returns for an SQL type.
     */
    static String className(int sqlType) {
        // Each integer width maps to Long and each floating type to Double, so TINYINT and INTEGER
        // both report java.lang.Long. Any type not listed, such as ARRAY or OTHER, reports
        // java.lang.Object.
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.class.getName();
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                return Long.class.getName();
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.class.getName();
            case Types.DECIMAL:
            case Types.NUMERIC:
                return java.math.BigDecimal.class.getName();
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return byte[].class.getName();
            case Types.DATE:
                return java.sql.Date.class.getName();
            case Types.TIME:
                return java.sql.Time.class.getName();
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return java.sql.Timestamp.class.getName();
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.CLOB:
                return String.class.getName();
            default:
                return Object.class.getName();
        }
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        // The lookup only validates the index, so an out-of-range column throws instead of getting
        // the fixed answer.
        column(column);
        return false;
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        // True only for types that className maps to String: CHAR, VARCHAR, LONGVARCHAR and CLOB.
        // For example, VARCHAR is true and INTEGER, which maps to Long, is false.
        return String.class.getName().equals(getColumnClassName(column));
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        column(column);
        return true;
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        column(column);
        return false;
    }

    @Override
    public int isNullable(int column) throws SQLException {
        return column(column).getNullable();
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        // Only numeric types count as signed. BIT, BOOLEAN, character, binary and date/time types
        // all fall to false.
        switch (column(column).getSqlType()) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.DECIMAL:
            case Types.NUMERIC:
                return true;
            default:
                return false;
        }
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        // The display size is the column's precision, so it matches getPrecision for every column.
        return column(column).getPrecision();
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        // Label and name both come from getName, so a column alias cannot be told apart from the
        // underlying name here.
        return column(column).getName();
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return column(column).getName();
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        // No schema, table or catalog is tracked per column, so these methods return an empty
        // string once the index is valid.
        column(column);
        return "";
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        return column(column).getPrecision();
    }

    @Override
    public int getScale(int column) throws SQLException {
        return column(column).getScale();
    }

    @Override
    public String getTableName(int column) throws SQLException {
        column(column);
        return "";
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        column(column);
        return "";
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        return column(column).getSqlType();
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        return typeName(connection, column(column));
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        column(column);
        return true;
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        column(column);
        return false;
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        column(column);
        return false;
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        return className(column(column).getSqlType());
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Succeeds only for types this object already implements, such as ResultSetMetaData
        // itself. Any other interface gets a not-supported exception instead of a wrapped
        // delegate.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw connection.exceptions.notSupported("unwrap to " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }
}
