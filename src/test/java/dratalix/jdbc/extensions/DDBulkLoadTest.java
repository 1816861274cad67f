/*
 * Tests the checks DDBulkLoadFactory.getInstance makes on the connection it is given, and
 * DDBulkLoad.load from a CSV file into a table. Loads run first through a DriverManager connection
 * and then through handles of a pooled and an XA connection from GoogleBigQueryDataSource. The
 * rows helper reads id and name back in id order, each as the id, a space and the name, so the
 * expected lists show exactly what reached the table. Each load test creates its table before
 * loading and removes it in a finally block, so a failed assertion does not leave the table
 * behind.
 */
package dratalix.jdbc.extensions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.PooledConnection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dratalix.jdbc.googlebigquery.StandIn;
import dratalix.jdbcx.googlebigquery.GoogleBigQueryDataSource;

/**
 * CSV files loaded into the stand-in through the driver's connections and the handles of its
 * pooled and XA connections. Each test drops the table it creates.
 */
class DDBulkLoadTest {

    /**
     * Ends with a semicolon so that tests can append more options, such as bulkloadbatchsize=2.
     */
    private static final String URL = StandIn.URL + "ClientId=test;ClientSecret=secret;RefreshToken=rt-test;";

    @BeforeAll
    static void standIn() throws Exception {
        StandIn.start();
    }

    private static void assertRefused(String message, Connection conn) {
        // Each refusal is a SQLException with SQLState HY000 and a fixed message, compared in
        // full.
        SQLException e = assertThrows(SQLException.class, () -> DDBulkLoadFactory.getInstance(conn));
        assertEquals(message, e.getMessage());
        assertEquals("HY000", e.getSQLState());
    }

    private static List<String> rows(Connection c, String table) throws SQLException {
        List<String> rows = new ArrayList<String>();
        ResultSet rs = c.createStatement().executeQuery("SELECT id, name FROM " + table + " ORDER BY id");
        while (rs.next()) {
            // String concatenation turns a NULL name into the word null, which is what the
            // expected lists contain.
            rows.add(rs.getLong(1) + " " + rs.getString(2));
        }
        return rows;
    }

    @Test
    void factoryRefusesNullClosedAndForeignConnections() throws SQLException {
        assertRefused("The connection is null.", null);
        Connection closed = DriverManager.getConnection(URL);
        closed.close();
        assertRefused("The connection is closed.", closed);
        Connection foreign = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Connection.class}, (proxy, method, args) -> false);
        assertRefused("The connection is not a connection of this driver.", foreign);
    }

    @Test
    void csvRowsGoInAsBatchesOfParameterisedInserts(@TempDir File dir) throws Exception {
        File csv = new File(dir, "rows.csv");
        // The file mixes CRLF and LF line ends and has a quoted field with a comma and doubled
        // quotes, a blank line, an empty name, a non-ASCII name and, at the row starting four, an
        // id that is not a number.
        Files.write(csv.toPath(), ("id,name\r\n1,\"a, \"\"b\"\"\"\n\n2,\n3,\u00e9\nfour,d\n5,e\n")
                .getBytes(StandardCharsets.UTF_8));
        // bulkloadbatchsize=2 sends the rows two at a time, so the bad id falls in the second
        // batch.
        try (Connection c = DriverManager.getConnection(URL + "bulkloadbatchsize=2")) {
            c.createStatement().executeUpdate("CREATE TABLE ds.h18bulk (id INT64, name STRING)");
            try {
                DDBulkLoad load = DDBulkLoadFactory.getInstance(c);
                load.setTableName("ds.h18bulk");
                BatchUpdateException e = assertThrows(BatchUpdateException.class, () -> load.load(csv.getPath()));
                // rows 1 and 2 were the first batch; the second batch stopped after row 3
                assertArrayEquals(new int[]{1}, e.getUpdateCounts());
                // The blank line was skipped, the empty field loaded as NULL, the quoted field
                // kept its comma and one inner quote, and the rows before the bad one stayed in
                // the table; row 5 was never loaded.
                assertEquals(Arrays.asList("1 a, \"b\"", "2 null", "3 \u00e9"), rows(c, "ds.h18bulk"));
            } finally {
                c.createStatement().executeUpdate("DROP TABLE ds.h18bulk");
            }
        }
    }

    @Test
    void handlesOfPooledAndXaConnectionsLoadThroughTheirPhysicalConnection(@TempDir File dir) throws Exception {
        File csv = new File(dir, "rows.csv");
        // The header names only id, so only that column is loaded and name stays NULL.
        Files.write(csv.toPath(), "id\n1\n".getBytes(StandardCharsets.UTF_8));
        GoogleBigQueryDataSource ds = StandIn.dataSource();
        ds.setCreateMap("Session");
        try (Connection c = ds.getConnection()) {
            c.createStatement().executeUpdate("CREATE TABLE ds.h18handle (id INT64, name STRING)");
            try {
                for (PooledConnection pooled : new PooledConnection[]{ds.getPooledConnection(), ds.getXAConnection()}) {
                    // The factory gets what unwrap returns for the handle, and each load reports
                    // one row.
                    DDBulkLoad load = DDBulkLoadFactory.getInstance(pooled.getConnection().unwrap(Connection.class));
                    load.setTableName("ds.h18handle");
                    assertEquals(1, load.load(csv.getPath()));
                    pooled.close();
                }
                // One row per handle, both visible through c, so each load reached the shared
                // table.
                assertEquals(Arrays.asList("1 null", "1 null"), rows(c, "ds.h18handle"));
            } finally {
                c.createStatement().executeUpdate("DROP TABLE ds.h18handle");
            }
        }
    }
}
