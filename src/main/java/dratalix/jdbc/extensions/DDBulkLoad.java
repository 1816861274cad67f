package dratalix.jdbc.extensions;

import java.sql.SQLException;

/**
 * Bulk load of a table, obtained from DDBulkLoadFactory.getInstance(connection). It loads a CSV
 * file in the connection's CSV encoding: the first record names the columns, every further
 * record is a row, and an empty field is NULL. The rows go in through the connection as batches
 * of a parameterised INSERT, bulkloadbatchsize rows per batch (0 or unset: one batch).
 */
public interface DDBulkLoad {

    void setTableName(String tableName);

    String getTableName();

    /**
     * The seconds each batch may take, 0 for no limit. Refused when the connection has no
     * timeouts for bulk loads.
     */
    void setTimeout(int seconds) throws SQLException;

    int getTimeout();

    /**
     * Loads the rows of the CSV file into the table and returns how many it loaded.
     */
    long load(String csvFile) throws SQLException;
}
