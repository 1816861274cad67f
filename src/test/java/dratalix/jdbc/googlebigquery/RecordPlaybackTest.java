/*
 * Records a session into a temporary directory and then replays it with no reachable server. names
 * opens a connection with the given extra options, reads the name column of all rows in two-row
 * pages and joins them with trailing spaces, so a NULL shows as the text null. The test records
 * first, then shows that the proxy options alone make the connection fail, then replays through
 * the same proxy options and expects identical text.
 */
package dratalix.jdbc.googlebigquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A session recorded with debugrecord replays with debugplayback and no server: the proxy that
 * the played session is given refuses every connection.
 */
class RecordPlaybackTest
{
  private static final String NO_SERVER = "proxyhost=127.0.0.1;proxyport=9;";

  private static String names(String options) throws SQLException
  {
    try (Connection c = DriverManager.getConnection(StandIn.URL + "ClientId=test;ClientSecret=secret;RefreshToken=rt-test;wsfetchsize=2;" + options)) {
      ResultSet rs = c.createStatement().executeQuery("SELECT name FROM ds.alltypes ORDER BY id");
      StringBuilder names = new StringBuilder();
      while (rs.next()) {
        names.append(rs.getString(1)).append(' ');
      }
      return names.toString();
    }
  }

  @Test
  void aRecordedSessionReplaysWithoutTheServer(@TempDir Path dir) throws Exception
  {
    StandIn.start();
    assertEquals("one two null ", names("debugrecord=" + dir));
    // The recording writes numbered snapshot files, the first named snapshot.00000.
    assertTrue(Files.exists(dir.resolve("snapshot.00000")));
    assertThrows(SQLException.class, () -> names(NO_SERVER));
    assertEquals("one two null ", names(NO_SERVER + "debugplayback=" + dir));
  }
}
