package dratalix.jdbc.base6_00_000569;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dratalix.jdbc.extensions.ExtStatementPoolMonitorMBean;
import dratalix.jdbc.recording.RecordingDriver;
import dratalix.jdbc.recording.RecordingImplConnection;

class BaseStatementPoolTest {

    private static final MBeanServer SERVER = ManagementFactory.getPlatformMBeanServer();

    private static Connection connect(String url) throws SQLException {
        return new RecordingDriver().connect("jdbc:dratalix:recording:maxpooledstatements=2;"
                + "registerstatementpoolmonitormbean=true;" + url, new Properties());
    }

    private static Set<ObjectName> monitors() throws Exception {
        return SERVER.queryNames(new ObjectName("dratalix.jdbc:type=StatementPoolMonitor,*"), null);
    }

    @Test
    void pooledStatementsAreReusedAndRoundTripThroughTheMonitor(@TempDir File dir)
            throws Exception {
        Connection conn = connect("");
        RecordingImplConnection.calls.clear();
        for (String sql : new String[]{"SELECT ?", "SELECT ?", "UPDATE t SET a = ?\n", "DELETE FROM t"}) {
            conn.prepareStatement(sql).close();
        }
        // the second SELECT took the pooled statement; the DELETE pushed the SELECT out
        assertEquals(Arrays.asList("new", "new", "new"), RecordingImplConnection.calls);

        Set<ObjectName> names = monitors();
        assertEquals(1, names.size());
        ExtStatementPoolMonitorMBean monitor =
                JMX.newMBeanProxy(SERVER, names.iterator().next(), ExtStatementPoolMonitorMBean.class);
        File exported = new File(dir, "pool.txt");
        monitor.exportStatements(exported);
        conn.close();
        assertTrue(monitors().isEmpty());

        RecordingImplConnection.calls.clear();
        Connection imported = connect("importstatementpool=" + exported.getPath());
        assertEquals(Arrays.asList("new", "prepare UPDATE t SET a = ?\n", "new",
                "prepare DELETE FROM t"), RecordingImplConnection.calls);
        File again = new File(dir, "again.txt");
        JMX.newMBeanProxy(SERVER, monitors().iterator().next(), ExtStatementPoolMonitorMBean.class)
                .exportStatements(again);
        assertEquals(Files.readAllLines(exported.toPath()), Files.readAllLines(again.toPath()));
        imported.prepareStatement("DELETE FROM t").executeUpdate();
        assertEquals("execute DELETE FROM t []", RecordingImplConnection.calls.get(4));
        imported.close();
    }
}
