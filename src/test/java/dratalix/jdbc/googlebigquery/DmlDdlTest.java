/*
 * Connects through DriverManager with refresh-token credentials and works on tables it creates in
 * ds. Results are checked either by update counts and warnings or by whether
 * DatabaseMetaData.getTables lists the table. The listed helper looks the table name up in upper
 * case under schema P_DS with a null catalog, so it depends on the driver's metadata naming the
 * dataset that way.
 */
package dratalix.jdbc.googlebigquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * DML update counts and the statement's NO_DATA warning, BigQuery's message on a failing job, and DDL with and without the metadata
 * refresh. Each test drops the table it creates.
 */
class DmlDdlTest
{
  private static final String CREDENTIALS = "ClientId=test;ClientSecret=secret;RefreshToken=rt-test;";

  @BeforeAll
  static void standIn() throws Exception
  {
    StandIn.start();
  }

  private static boolean listed(Connection c, String table) throws SQLException
  {
    // next() on the result is true when at least one table matched.
    return c.getMetaData().getTables(null, "P_DS", table, null).next();
  }

  @Test
  void dmlReturnsUpdateCountsAndAFailureCarriesTheJobsMessage() throws Exception
  {
    try (Connection c = DriverManager.getConnection(StandIn.URL + CREDENTIALS)) {
      Statement s = c.createStatement();
      s.executeUpdate("CREATE TABLE ds.h12dml (k INT64, v STRING)");
      try {
        // The CREATE gives no rows to count, so the statement holds a warning with SQLState 02000.
        assertEquals("02000", s.getWarnings().getSQLState());
        assertEquals(3, s.executeUpdate("INSERT INTO ds.h12dml (k, v) VALUES (1, 'a'), (2, 'b'), (3, 'c')"));
        // The next execution clears the earlier warning.
        assertNull(s.getWarnings());
        PreparedStatement ps = c.prepareStatement("INSERT INTO ds.h12dml (k, v) VALUES (?, ?)");
        ps.setLong(1, 4);
        ps.setString(2, "d");
        assertEquals(1, ps.executeUpdate());
        // Rows with k 2, 3 and 4 match, so three rows change.
        assertEquals(3, s.executeUpdate("UPDATE ds.h12dml SET v = 'x' WHERE k >= 2"));
        // Only the row with k 1 is deleted, and its v was never updated.
        assertEquals(1, s.executeUpdate("DELETE FROM ds.h12dml WHERE k = 1"));
        // No row has k 5, so the MERGE takes its insert branch and reports one row.
        assertEquals(1, s.executeUpdate("MERGE INTO ds.h12dml t USING (SELECT 5 AS k, 'm' AS v) src ON t.k = src.k"
          + " WHEN MATCHED THEN UPDATE SET v = src.v WHEN NOT MATCHED THEN INSERT (k, v) VALUES (src.k, src.v)"));
        SQLException e = assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO ds.nosuch (k) VALUES (1)"));
        // The exception message carries the failing job's error text, naming the missing table
        // nosuch.
        assertTrue(e.getMessage().contains("\"nosuch\" not found"), e.getMessage());
      }
      finally {
        s.executeUpdate("DROP TABLE ds.h12dml");
      }
    }
  }

  @Test
  void ddlRefreshesTheMetadataOnlyWithRefreshSchemaForDdl() throws Exception
  {
    try (Connection c = DriverManager.getConnection(StandIn.URL + CREDENTIALS)) {
      c.createStatement().executeUpdate("CREATE TABLE ds.h12ddl (k INT64)");
      try {
        // With the default settings a CREATE shows up in getTables at once, and the DROP below
        // removes it from the listing just as fast.
        assertTrue(listed(c, "H12DDL"));
      }
      finally {
        c.createStatement().executeUpdate("DROP TABLE ds.h12ddl");
      }
      assertFalse(listed(c, "H12DDL"));
    }
    // RefreshSchemaForDDL=false keeps the metadata from picking up the new table, so it is not
    // listed.
    try (Connection c = DriverManager.getConnection(StandIn.URL + CREDENTIALS + "RefreshSchemaForDDL=false")) {
      c.createStatement().executeUpdate("CREATE TABLE ds.h12ddl (k INT64)");
      try {
        assertFalse(listed(c, "H12DDL"));
      }
      finally {
        c.createStatement().executeUpdate("DROP TABLE ds.h12ddl");
      }
    }
  }
}
