package dratalix.jdbc.base6_00_000569;

import java.sql.SQLException;

/**
 * The driver side of DatabaseMetaData: the product facts and the catalog results.
 */
public abstract class BaseImplDatabaseMetaData {

    public abstract String getDatabaseProductName() throws SQLException;

    public abstract String getDatabaseProductVersion() throws SQLException;

    public abstract int getDatabaseMajorVersion() throws SQLException;

    public abstract int getDatabaseMinorVersion() throws SQLException;

    public abstract boolean isReadOnly() throws SQLException;

    public String getIdentifierQuoteString() throws SQLException {
        return "\"";
    }

    /**
     * Runs the catalog query of the DatabaseMetaData method named by method (for example
     * "getTables") with its arguments, and returns the statement that holds its rows.
     */
    public abstract BaseImplStatement getCatalogResult(String method, Object[] args)
            throws SQLException;
}
