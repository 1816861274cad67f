/*
 * Loads a CSV file into one table through the owning connection. load reads the first record as
 * the column list and checks each name. It then builds one INSERT with a parameter per column and
 * adds every later record to that prepared statement's batch, running the batch every
 * bulkloadbatchsize rows or once at the end. readRecord parses both the header and the data rows.
 * A table name must be set before load.
 */
package dratalix.jdbc.base6_00_000569;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dratalix.jdbc.extensions.DDBulkLoad;

/**
 * The bulk load of a connection (see DDBulkLoad), with the settings of its BaseImplBulkLoad.
 */
class BaseBulkLoad implements DDBulkLoad {

    /** The bulk load has no table name. */
    static final int NO_TABLE = 6172;
    /** Cannot read the file {0}: {1} */
    static final int READ_ERROR = 6173;

    private final BaseConnection connection;
    private final BaseImplBulkLoad impl;
    private String tableName;
    private int timeout;

    BaseBulkLoad(BaseConnection connection) {
        this.connection = connection;
        // Each bulk load asks the connection's implementation for its own settings object, which
        // setTimeout and load consult.
        this.impl = connection.impl.createImplBulkLoad();
    }

    @Override
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public void setTimeout(int seconds) throws SQLException {
        // Refused up front when the driver cannot honour it, so timeout stays 0 and load sets no
        // query limit.
        if (!impl.supportsTimeout()) {
            throw connection.exceptions.notSupported("bulk load timeout");
        }
        timeout = seconds;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public long load(String csvFile) throws SQLException {
        connection.checkOpen();
        if (tableName == null) {
            throw connection.exceptions.createException(NO_TABLE, "HY000");
        }
        // The lookup ignores case. An absent key means 0, which load treats as one batch for the
        // whole file. A value that is not an integer makes parseInt throw NumberFormatException
        // before the file is opened.
        String size = connection.impl.connectionProperties.get("bulkloadbatchsize");
        int batchSize = size == null ? 0 : Integer.parseInt(size);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(csvFile), impl.getCsvFileEncoding()))) {
            List<String> columns = readRecord(in);
            // A file with no records, or only empty lines, returns 0 without preparing a
            // statement.
            if (columns == null) {
                return 0;
            }
            for (String column : columns) {
                // Each trimmed header name must start with a letter or underscore and go on with
                // letters, digits, _, $, # or @. So 2col or a b fails with SQLState 42000 before
                // any SQL is built. The untrimmed names go into the INSERT.
                if (!column.trim().matches("[\\p{L}_][\\p{L}\\p{N}_$#@]*")) {
                    throw new SQLException("Invalid column name in the CSV header: " + column, "42000");
                }
            }
            // For a header a,b,c this gives INSERT INTO <table> (a, b, c) VALUES (?, ?, ?).
            String sql = "INSERT INTO " + tableName + " (" + String.join(", ", columns)
                    + ") VALUES (" + String.join(", ", Collections.nCopies(columns.size(), "?"))
                    + ")";
            long rows = 0;
            try (PreparedStatement insert = connection.prepareStatement(sql)) {
                insert.setQueryTimeout(timeout);
                for (List<String> row = readRecord(in); row != null; row = readRecord(in)) {
                    for (int i = 0; i < columns.size(); i++) {
                        // Short rows are padded with empty values and fields past the header are
                        // ignored. An empty field, quoted or not, is bound as SQL NULL.
                        String value = i < row.size() ? row.get(i) : "";
                        insert.setString(i + 1, value.isEmpty() ? null : value);
                    }
                    insert.addBatch();
                    rows++;
                    if (batchSize > 0 && rows % batchSize == 0) {
                        insert.executeBatch();
                    }
                }
                // The final flush runs only while rows are still queued. With batch size 100 and
                // 250 rows, batches ran at 100 and 200, and 250 % 100 = 50 rows remain. With no
                // batch size, it runs once if any row was read.
                if (batchSize > 0 ? rows % batchSize != 0 : rows > 0) {
                    insert.executeBatch();
                }
            }
            return rows;
        } catch (IOException e) {
            // Read and decoding failures carry the file name and the IOException text as message
            // arguments, with the IOException as cause. SQL failures from the batch pass through
            // unchanged.
            throw connection.exceptions.createException(READ_ERROR,
                    new String[]{csvFile, e.toString()}, "HY000", READ_ERROR, e);
        }
    }

    /**
     * The fields of the next record, null at the end of the file. Fields are separated by commas;
     * a field in double quotes may hold commas, line breaks and doubled quotes. Empty lines are
     * skipped.
     */
    static List<String> readRecord(BufferedReader in) throws IOException {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        int c;
        while ((c = in.read()) != -1) {
            if (quoted) {
                if (c != '"') {
                    field.append((char) c);
                    continue;
                }
                // Inside quotes, a quote is either doubled (an escaped quote) or the closing one.
                // One character is peeked and pushed back by reset when it is not a second quote,
                // so "b,""c""" yields b,"c".
                in.mark(1);
                if (in.read() == '"') {
                    field.append('"');
                } else {
                    in.reset();
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else if (c == '\n' || c == '\r') {
                // CR LF counts as one line end, and a lone CR or LF also ends the line.
                if (c == '\r') {
                    in.mark(1);
                    if (in.read() != '\n') {
                        in.reset();
                    }
                }
                // A line end closes the record only if something was collected, which skips empty
                // lines. A line holding just "" collects nothing and is skipped too.
                if (!fields.isEmpty() || field.length() > 0) {
                    break;
                }
            } else {
                field.append((char) c);
            }
        }
        // End of file with nothing collected gives null, so a last record without a trailing line
        // break is still returned.
        if (c == -1 && fields.isEmpty() && field.length() == 0) {
            return null;
        }
        // The field in progress is always added, so the line a, gives two fields: a and an empty
        // one.
        fields.add(field.toString());
        return fields;
    }
}
