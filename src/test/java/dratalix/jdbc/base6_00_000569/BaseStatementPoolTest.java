/*
 * Exercises a connection's statement pool, capped at two statements, together with the JMX monitor
 * the connection registers, and exports the pool to a file through an ExtStatementPoolMonitorMBean
 * proxy. The test fills the pool and forces an eviction, checks the export, and checks that
 * closing the connection unregisters the monitor. It then opens a second connection that imports
 * the exported file and runs one of the imported statements. The export helper needs exactly one
 * monitor to be registered, so these connections must not overlap.
 */
package dratalix.jdbc.base6_00_000569;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dratalix.jdbc.extensions.ExtStatementPoolMonitorMBean;
import dratalix.jdbc.googlebigquery.StandIn;

class BaseStatementPoolTest {

    private static final MBeanServer SERVER = ManagementFactory.getPlatformMBeanServer();

    private static Connection connect(String options) throws SQLException {
        // maxpooledstatements=2 bounds the pool, and registerstatementpoolmonitormbean=true makes
        // the connection register the monitor that monitors() looks for.
        return DriverManager.getConnection(StandIn.URL
                + "ClientId=test;ClientSecret=secret;RefreshToken=rt-test;maxpooledstatements=2;"
                + "registerstatementpoolmonitormbean=true;" + options);
    }

    private static Set<ObjectName> monitors() throws Exception {
        // The trailing ,* pattern matches every monitor, whatever its other key properties.
        return SERVER.queryNames(new ObjectName("dratalix.jdbc:type=StatementPoolMonitor,*"), null);
    }

    /** The export of the pool of the one open connection, through its monitor. */
    private static List<String> export(File file) throws Exception {
        Set<ObjectName> names = monitors();
        // This fails if the monitor of an earlier connection is still registered, because the
        // export would then be ambiguous.
        assertEquals(1, names.size());
        JMX.newMBeanProxy(SERVER, names.iterator().next(), ExtStatementPoolMonitorMBean.class)
                .exportStatements(file);
        return Files.readAllLines(file.toPath());
    }

    @Test
    void pooledStatementsAreReusedEvictedAndRoundTripThroughTheMonitor(@TempDir File dir)
            throws Exception {
        StandIn.start();
        String query = "SELECT name FROM ds.alltypes\nWHERE id = ?";
        File exported = new File(dir, "pool.txt");
        List<String> pool;
        try (Connection conn = connect("")) {
            // Four prepares against a pool of two: the third prepare pushes out the first, and the
            // fourth, equal to the third, is served from the pool, so nothing more is evicted.
            for (String sql : new String[]{"SELECT id FROM ds.alltypes",
                    "SELECT flag FROM ds.alltypes", query, query}) {
                conn.prepareStatement(sql).close();
            }
            // the first was pushed out; the last took the pooled statement of the one before
            pool = export(exported);
            // Each export line is tab-separated with the SQL last, and the query's newline is
            // written as a backslash followed by n, so each statement stays on one line.
            assertEquals(List.of("1\t1003\t1007\tSELECT flag FROM ds.alltypes",
                    "1\t1003\t1007\tSELECT name FROM ds.alltypes\\nWHERE id = ?"), pool);
        }
        // Closing the connection unregisters its monitor.
        assertTrue(monitors().isEmpty());

        // importstatementpool loads the exported file, and a second export equal to the first
        // shows that the pool round-trips, escaped newline included.
        try (Connection imported = connect("importstatementpool=" + exported)) {
            assertEquals(pool, export(new File(dir, "again.txt")));
            PreparedStatement ps = imported.prepareStatement(query);
            // Running the imported statement with id 2 shows it still executes, and it returns the
            // name two.
            ps.setLong(1, 2);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("two", rs.getString(1));
        }
    }
}
