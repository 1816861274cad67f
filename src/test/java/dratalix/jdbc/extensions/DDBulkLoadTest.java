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
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dratalix.jdbc.recording.RecordingDriver;
import dratalix.jdbc.recording.RecordingImplConnection;
import dratalix.jdbcx.recording.RecordingDataSource;

class DDBulkLoadTest {

    private static Connection connect(String url) throws SQLException {
        return new RecordingDriver().connect("jdbc:dratalix:recording:" + url, new Properties());
    }

    private static void assertRefused(String message, Connection conn) {
        SQLException e = assertThrows(SQLException.class, () -> DDBulkLoadFactory.getInstance(conn));
        assertEquals(message, e.getMessage());
        assertEquals("HY000", e.getSQLState());
    }

    @Test
    void factoryRefusesNullClosedAndForeignConnections() throws SQLException {
        assertRefused("The connection is null.", null);
        Connection closed = connect("");
        closed.close();
        assertRefused("The connection is closed.", closed);
        Connection foreign = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Connection.class}, (proxy, method, args) -> false);
        assertRefused("The connection is not a connection of this driver.", foreign);
    }

    @Test
    void handlesOfPooledAndXaConnectionsLoadThroughTheirPhysicalConnection(@TempDir File dir) throws Exception {
        File csv = new File(dir, "rows.csv");
        Files.write(csv.toPath(), "id\n1\n".getBytes(StandardCharsets.UTF_8));
        RecordingDataSource ds = new RecordingDataSource();
        for (Connection handle : new Connection[]{ds.getPooledConnection().getConnection(),
                ds.getXAConnection().getConnection().unwrap(Connection.class)}) {
            DDBulkLoad load = DDBulkLoadFactory.getInstance(handle);
            load.setTableName("ds.t");
            RecordingImplConnection.calls.clear();
            assertEquals(1, load.load(csv.getPath()));
            assertEquals(Arrays.asList("new", "execute INSERT INTO ds.t (id) VALUES (?) [1]"),
                    RecordingImplConnection.calls);
        }
    }

    @Test
    void csvRowsGoInAsBatchesOfParameterisedInserts(@TempDir File dir) throws Exception {
        File csv = new File(dir, "rows.csv");
        Files.write(csv.toPath(), ("id,name\r\n1,\"a, \"\"b\"\"\"\n\n2,\n3,\u00e9\n4,fail\n5,e\n")
                .getBytes(StandardCharsets.UTF_8));
        DDBulkLoad load = DDBulkLoadFactory.getInstance(connect("bulkloadbatchsize=2"));
        load.setTableName("ds.t");
        load.setTimeout(5);
        RecordingImplConnection.calls.clear();
        BatchUpdateException e = assertThrows(BatchUpdateException.class, () -> load.load(csv.getPath()));
        // rows 1 and 2 were the first batch; the second batch stopped after row 3
        assertArrayEquals(new int[]{3}, e.getUpdateCounts());
        String insert = "execute INSERT INTO ds.t (id, name) VALUES (?, ?) ";
        assertEquals(Arrays.asList("new", insert + "[1, a, \"b\"]", insert + "[2, null]",
                insert + "[3, \u00e9]"), RecordingImplConnection.calls);

        Files.write(csv.toPath(), "id,name\n6,f\n7,g\n8,h\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(3, load.load(csv.getPath()));
    }
}
