/*
 * Checks the driver's DatabaseMetaData against the StandIn server: product and driver names,
 * version strings whose prefix must match the major version numbers, and the schema, table,
 * column, type and primary-key result sets. Three private helpers read the results: column drains
 * one named column into a list, assertLayout compares the leading column labels by position, and
 * assertOrdered walks the rows comparing each tuple of sort keys with the one before. Both tests
 * call StandIn.start before opening a connection, so either can run first.
 */
package dratalix.jdbc.googlebigquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * DatabaseMetaData from the engine: the names and versions, and the catalog results in the
 * standard JDBC column layout.
 */
class MetaDataTest
{
  /**
   * Consumes the result set to its end, so a later read of the same rs finds no rows; values come
   * back in row order and a SQL NULL becomes a null element.
   */
  private static List<String> column(ResultSet rs, String name) throws SQLException
  {
    List<String> values = new ArrayList<>();
    while (rs.next()) {
      values.add(rs.getString(name));
    }
    return values;
  }

  /**
   * Checks only the first names.length columns, so a result may carry further columns after the
   * ones a test names; labels in ResultSetMetaData are 1-based, hence i + 1.
   */
  private static void assertLayout(ResultSet rs, String... names) throws SQLException
  {
    ResultSetMetaData md = rs.getMetaData();
    for (int i = 0; i < names.length; i++) {
      assertEquals(names[i], md.getColumnName(i + 1));
    }
  }

  /** The rows come in the order of the given columns, nulls first. */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static void assertOrdered(ResultSet rs, String... keys) throws SQLException
  {
    // Compares raw values through Comparable, so each key column must yield mutually comparable
    // values; a null sorts before any non-null value.
    Comparator<Object> order = Comparator.nullsFirst((x, y) -> ((Comparable) x).compareTo(y));
    // Null until the first row has been read, so the first row is never compared.
    Object[] previous = null;
    while (rs.next()) {
      Object[] row = new Object[keys.length];
      for (int i = 0; i < keys.length; i++) {
        row[i] = rs.getObject(keys[i]);
      }
      // Arrays.compare is lexicographic: {"TABLE", "p", "a"} followed by {"TABLE", "p", "b"}
      // compares negative and passes, equal rows compare 0 and pass, and a later key only decides
      // when all earlier keys tie; the offending row becomes the failure message.
      assertTrue(previous == null || Arrays.compare(previous, row, order) <= 0, Arrays.toString(row));
      previous = row;
    }
  }

  @Test
  void catalogResultsComeInTheJdbcOrder() throws Exception
  {
    StandIn.start();
    try (Connection c = DriverManager.getConnection(StandIn.URL + "ClientId=test;ClientSecret=secret;RefreshToken=rt-test")) {
      DatabaseMetaData md = c.getMetaData();
      assertOrdered(md.getSchemas(), "TABLE_CATALOG", "TABLE_SCHEM");
      // Table rows sort by type first, then catalog, schema and name, as
      // DatabaseMetaData.getTables specifies.
      assertOrdered(md.getTables(null, null, "%", null), "TABLE_TYPE", "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME");
      assertOrdered(md.getColumns(null, null, "%", "%"), "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "ORDINAL_POSITION");
      // Type rows are ordered by the java.sql.Types int alone.
      assertOrdered(md.getTypeInfo(), "DATA_TYPE");
    }
  }

  @Test
  void namesVersionsAndCatalogResults() throws Exception
  {
    StandIn.start();
    try (Connection c = DriverManager.getConnection(StandIn.URL + "ClientId=test;ClientSecret=secret;RefreshToken=rt-test")) {
      DatabaseMetaData md = c.getMetaData();
      assertEquals("GoogleBigQuery", md.getDatabaseProductName());
      assertEquals("GoogleBigQuery JDBC driver", md.getDriverName());
      // Only the prefix is pinned: a major version of 1 requires text starting with "1.", and
      // whatever follows may vary.
      assertTrue(md.getDriverVersion().startsWith(md.getDriverMajorVersion() + "."), md.getDriverVersion());
      assertTrue(md.getDatabaseProductVersion().startsWith(md.getDatabaseMajorVersion() + "."));

      ResultSet rs = md.getSchemas();
      assertLayout(rs, "TABLE_SCHEM", "TABLE_CATALOG");
      // Exactly two schemas are expected, in this order; P_DS is the name getTables and
      // getPrimaryKeys use below, p.ds the one getColumns uses.
      assertEquals(List.of("P_DS", "p.ds"), column(rs, "TABLE_SCHEM"));
      assertEquals(List.of("TABLE"), column(md.getTableTypes(), "TABLE_TYPE"));

      // The pattern ALL% matches by prefix and the type filter admits only TABLE, so ALLTYPES must
      // be the sole row.
      rs = md.getTables(null, "P_DS", "ALL%", new String[] { "TABLE" });
      assertLayout(rs, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS");
      assertEquals(List.of("ALLTYPES"), column(rs, "TABLE_NAME"));
      // A VIEW filter gives an empty result rather than an error.
      assertFalse(md.getTables(null, null, "%", new String[] { "VIEW" }).next());

      rs = md.getColumns(null, "p.ds", "alltypes", "%");
      assertLayout(rs, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE");
      // Keyed by type name, so several columns of one type collapse into one entry; the size of 11
      // checked below counts distinct type names, not columns.
      Map<String, Integer> types = new HashMap<>();
      while (rs.next()) {
        types.put(rs.getString("TYPE_NAME"), rs.getInt("DATA_TYPE"));
        // The id column must be the first and must be reported as not nullable.
        if (rs.getString("COLUMN_NAME").equals("id")) {
          assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt("NULLABLE"));
          assertEquals(1, rs.getInt("ORDINAL_POSITION"));
        }
      }
      assertEquals(Types.BIGINT, types.get("INT64"));
      assertEquals(Types.DECIMAL, types.get("NUMERIC"));
      assertEquals(Types.TIMESTAMP, types.get("DATETIME"));
      assertEquals(Types.VARBINARY, types.get("BYTES"));
      assertEquals(11, types.size());

      rs = md.getTypeInfo();
      assertLayout(rs, "TYPE_NAME", "DATA_TYPE", "PRECISION", "LITERAL_PREFIX");
      Map<String, Integer> typeInfo = new HashMap<>();
      while (rs.next()) {
        typeInfo.put(rs.getString("TYPE_NAME"), rs.getInt("DATA_TYPE"));
      }
      // Every type name seen in the column metadata must appear in getTypeInfo with the same
      // DATA_TYPE; a missing name yields null there and fails, with the name as the message.
      for (Map.Entry<String, Integer> type : types.entrySet()) {
        assertEquals(type.getValue(), typeInfo.get(type.getKey()), type.getKey());
      }

      // The primary key has one column, ID in upper case, with KEY_SEQ 1; the second next() must
      // be false.
      rs = md.getPrimaryKeys(null, "P_DS", "ALLTYPES");
      assertLayout(rs, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME");
      assertTrue(rs.next());
      assertEquals("ID", rs.getString("COLUMN_NAME"));
      assertEquals(1, rs.getShort("KEY_SEQ"));
      assertFalse(rs.next());
    }
  }
}
