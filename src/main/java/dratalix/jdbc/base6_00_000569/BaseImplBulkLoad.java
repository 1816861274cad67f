package dratalix.jdbc.base6_00_000569;

/**
 * The driver side of a bulk load: the settings its connection gives it.
 */
public abstract class BaseImplBulkLoad {

    protected final BaseImplConnection connection;

    protected BaseImplBulkLoad(BaseImplConnection connection) {
        this.connection = connection;
    }

    /** The encoding of CSV files that name none. */
    public String getCsvFileEncoding() {
        return connection.getBulkCsvFileDefaultEncoding();
    }

    public boolean supportsTimeout() {
        return connection.getBulkSupportsTimeout();
    }
}
