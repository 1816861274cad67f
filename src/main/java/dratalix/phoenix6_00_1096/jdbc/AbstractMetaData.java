package dratalix.phoenix6_00_1096.jdbc;

import java.sql.SQLException;

import dratalix.jdbc.base6_00_000569.BaseImplStatement;
import dratalix.jdbc.base6_00_000569.ConnectionProperties;
import dratalix.phoenix6_00_1096.sql.result.Result;

/**
 * The database metadata of a cloud connection. Subclasses set the product facts; the catalog
 * results come from the engine, which answers a GETMETADATA request naming the DatabaseMetaData
 * method, with the method's arguments as the request's data row. That works in every engine
 * mode, since only the request travels.
 */
public class AbstractMetaData extends ConnectionProperties {

    protected final CloudConnectionBase connection;

    protected String productName;
    protected String productVersion;
    protected Integer majorVersion;
    protected Integer minorVersion;
    protected boolean readOnly;

    public AbstractMetaData(CloudConnectionBase connection) throws SQLException {
        this.connection = connection;
    }

    @Override
    public String getDatabaseProductName() {
        return productName;
    }

    @Override
    public String getDatabaseProductVersion() {
        return productVersion;
    }

    @Override
    public int getDatabaseMajorVersion() {
        return majorVersion == null ? 0 : majorVersion;
    }

    @Override
    public int getDatabaseMinorVersion() {
        return minorVersion == null ? 0 : minorVersion;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public BaseImplStatement getCatalogResult(String method, Object[] args) throws SQLException {
        StatementImpl statement = new StatementImpl(connection);
        statement.getCatalogResult(method, args);
        return statement;
    }
}
