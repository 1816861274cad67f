package dratalix.jdbc.googlebigquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The life cycle of the schema map files under schemamap: createmap NotExist, ForceNew, No and
 * Session, and a changed option against an existing map. A table created after the map was
 * written shows whether a connection read the map or rebuilt it.
 */
class SchemaMapTest
{
  private static final String URL = "jdbc:dratalix:googlebigquery:Project=p;Dataset=ds;readahead=0;"
    + "ClientId=test;ClientSecret=secret;RefreshToken=rt-test;";

  @BeforeAll
  static void standIn() throws Exception
  {
    StandIn.start();
  }

  /** Whether a connection with these options lists the table H12MAP. */
  private static boolean listsNewTable(String options) throws SQLException
  {
    try (Connection c = DriverManager.getConnection(URL + options)) {
      return c.getMetaData().getTables(null, "P_DS", "H12MAP", null).next();
    }
  }

  private static void execute(String sql) throws SQLException
  {
    try (Connection c = DriverManager.getConnection(StandIn.URL + "ClientId=test;ClientSecret=secret;RefreshToken=rt-test")) {
      c.createStatement().executeUpdate(sql);
    }
  }

  @Test
  void createMapModes(@TempDir Path dir) throws Exception
  {
    String map = "schemamap=" + dir.resolve("m") + ";";
    SQLException missing = assertThrows(SQLException.class, () -> listsNewTable(map + "createmap=No"));
    assertTrue(missing.getMessage().contains("requires an existing schema map"), missing.getMessage());
    assertEquals(-9551, assertThrows(SQLException.class, () -> listsNewTable(map + "createmap=Sometimes")).getErrorCode());
    assertFalse(listsNewTable(map + "createmap=NotExist"));
    assertTrue(Files.exists(dir.resolve("m.config")));
    assertTrue(Files.exists(dir.resolve("m.GOOGLEBIGQUERY.native")));
    execute("CREATE TABLE ds.h12map (k INT64)");
    try {
      // NotExist and No read the map; ForceNew and Session rebuild it
      assertFalse(listsNewTable(map + "createmap=NotExist"));
      assertFalse(listsNewTable(map + "createmap=No"));
      // a map file of an older version is upgraded: the map is built again
      Path config = dir.resolve("m.config");
      Files.writeString(config, Files.readString(config).replace("version=\"3\"", "version=\"2\""));
      assertTrue(listsNewTable(map + "createmap=NotExist"));
      assertTrue(Files.readString(config).contains("version=\"3\""));
      assertTrue(listsNewTable(map + "createmap=ForceNew"));
      assertTrue(listsNewTable("schemamap=" + dir.resolve("s") + ";createmap=Session"));
    }
    finally {
      execute("DROP TABLE ds.h12map");
    }
  }

  @Test
  void aChangedOptionIsRefusedUntilTheMapIsRebuilt(@TempDir Path dir) throws Exception
  {
    String map = "schemamap=" + dir.resolve("m") + ";";
    listsNewTable(map);
    // the stored options keep no secret
    assertFalse(Files.readString(dir.resolve("m.config")).contains("secret"));
    SQLException changed = assertThrows(SQLException.class, () -> listsNewTable(map + "VarcharLength=100"));
    assertTrue(changed.getMessage().contains("\"varcharlength=100\" vs. \"varcharlength=65535\""), changed.getMessage());
    listsNewTable(map + "createmap=ForceNew;VarcharLength=100");
    listsNewTable(map + "VarcharLength=100");
    assertThrows(SQLException.class, () -> listsNewTable(map));
  }

  /** The tables and the columns with their sizes and scales of the mapped schema, sorted. */
  private static List<String> describe(Connection c) throws SQLException
  {
    List<String> items = new ArrayList<>();
    ResultSet rs = c.getMetaData().getTables(null, "P_DS", "%", null);
    while (rs.next()) {
      items.add(rs.getString("TABLE_NAME"));
    }
    rs = c.getMetaData().getColumns(null, "P_DS", "%", "%");
    while (rs.next()) {
      items.add(rs.getString("TABLE_NAME") + "." + rs.getString("COLUMN_NAME") + " " + rs.getInt("COLUMN_SIZE") + "," + rs.getInt("DECIMAL_DIGITS"));
    }
    Collections.sort(items);
    return items;
  }

  @Test
  void aMapReadBackAnswersLikeTheNewOneAndAfterDdl(@TempDir Path dir) throws Exception
  {
    String url = URL + "schemamap=" + dir.resolve("m");
    List<String> built;
    try (Connection c = DriverManager.getConnection(url)) {
      built = describe(c);
    }
    try (Connection c = DriverManager.getConnection(url)) {
      assertEquals(built, describe(c));
      c.createStatement().executeUpdate("CREATE TABLE ds.h12map (k INT64)");
      try {
        List<String> refreshed = describe(c);
        refreshed.removeIf(item -> item.startsWith("H12MAP"));
        assertEquals(built, refreshed);
      }
      finally {
        c.createStatement().executeUpdate("DROP TABLE ds.h12map");
      }
    }
  }
}
