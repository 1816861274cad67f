package dratalix.jdbc.base6_00_000569;

import java.sql.SQLException;

/**
 * The driver side of a statement. The base hands it statement text that has already passed the
 * escape translator, and reads its results: either rows (getResultColumns, next, getValue) or an
 * update count.
 */
public abstract class BaseImplStatement {

    /** The warnings of the statement that runs this one; null for a catalog result. */
    protected BaseWarnings warnings;

    /**
     * Prepares sql without running it and returns its parameter descriptions.
     */
    public abstract BaseColumnInfo[] prepare(String sql) throws SQLException;

    /**
     * Runs sql with the given parameter values (null when it has none). maxRows 0 means no
     * limit, fetchSize 0 the connection's fetch size. Returns true when the statement produced
     * rows.
     */
    public abstract boolean execute(String sql, Object[] params, int maxRows, int fetchSize)
            throws SQLException;

    /** The columns of the rows of the last execute. */
    public abstract BaseColumnInfo[] getResultColumns();

    /** The update count of the last execute, -1 when it produced rows. */
    public abstract long getUpdateCount();

    /** Moves to the next row; false after the last. */
    public abstract boolean next() throws SQLException;

    /** The engine value of a column (0-based) of the current row. */
    public abstract Object getValue(int column) throws SQLException;

    /** Asks the engine to stop the running statement. */
    public abstract void cancel() throws SQLException;

    /** Releases the rows of the last execute. */
    public abstract void closeResults() throws SQLException;

    public abstract void close() throws SQLException;
}
