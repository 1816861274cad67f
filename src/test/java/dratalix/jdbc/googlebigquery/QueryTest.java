/*
 * Runs queries against the StandIn table ds.alltypes and checks what the driver returns: column
 * metadata and getter values for every type, the text of the RECORD and ARRAY columns under each
 * JSONFormat option, a date-time string read through getTime, parameter types reported before any
 * value is bound, and a result split into one-row pages. One @BeforeAll starts the server for all
 * tests, and each test opens its own connection from StandIn.URL plus CREDENTIALS and its own
 * options, so options set in one test never reach another.
 */
package dratalix.jdbc.googlebigquery;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Queries through Statement and PreparedStatement: every column type of the stand-in's table,
 * the JSON formats of RECORD and ARRAY columns, and results of several pages.
 */
class QueryTest
{
  /**
   * Ends with a semicolon so that further options can be appended directly.
   */
  private static final String CREDENTIALS = "ClientId=test;ClientSecret=secret;RefreshToken=rt-test;";

  @BeforeAll
  static void standIn() throws Exception
  {
    StandIn.start();
  }

  /** In process, and through the engine's message frames, with a client zone other than UTC. */
  @ParameterizedTest
  @ValueSource(strings = { "direct", "directserial" })
  void everyColumnTypeReadsBackThroughItsGetter(String engineMode) throws Exception
  {
    // The default zone is JVM-wide; saving it and restoring it in finally keeps other tests on
    // their usual zone even when an assertion fails.
    TimeZone zone = TimeZone.getDefault();
    // A zone away from UTC exposes any conversion that shifts DATE, TIME or DATETIME by the client
    // offset, while the TIMESTAMP column must still read as the same instant.
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    try {
      readEveryColumnType(engineMode);
    } finally {
      TimeZone.setDefault(zone);
    }
  }

  private static void readEveryColumnType(String engineMode) throws Exception
  {
    // sqlenginemode comes from the parameter, so the same checks run for direct and for
    // directserial.
    try (Connection c = DriverManager.getConnection(StandIn.URL + CREDENTIALS + "sqlenginemode=" + engineMode)) {
      ResultSet rs = c.createStatement().executeQuery("SELECT *\nFROM ds.alltypes\n\tORDER BY id");
      ResultSetMetaData md = rs.getMetaData();
      // Parallel arrays: index i holds the label, the java.sql.Types code and the type name of
      // column i + 1; rec and arr are both reported as RECORD and read as VARCHAR.
      String[] names = { "id", "f64", "num", "flag", "name", "raw", "dat", "tim", "dt", "ts", "rec", "arr" };
      int[] types = { Types.BIGINT, Types.DOUBLE, Types.DECIMAL, Types.BOOLEAN, Types.VARCHAR, Types.VARBINARY,
        Types.DATE, Types.TIME, Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR };
      String[] typeNames = { "INT64", "FLOAT64", "NUMERIC", "BOOL", "STRING", "BYTES", "DATE", "TIME", "DATETIME",
        "TIMESTAMP", "RECORD", "RECORD" };
      assertEquals(names.length, md.getColumnCount());
      for (int i = 0; i < names.length; i++) {
        assertEquals(names[i], md.getColumnName(i + 1));
        assertEquals(types[i], md.getColumnType(i + 1), names[i]);
        assertEquals(typeNames[i], md.getColumnTypeName(i + 1), names[i]);
      }
      assertTrue(rs.next());
      assertEquals(1L, rs.getLong("id"));
      assertEquals(1.5, rs.getDouble("f64"));
      // compareTo ignores scale, so 123.45 would also match 123.450, where equals would not.
      assertEquals(0, new BigDecimal("123.45").compareTo(rs.getBigDecimal("num")));
      assertTrue(rs.getBoolean("flag"));
      assertEquals("one", rs.getString("name"));
      // Compared by content; 0xFF needs a cast because a byte literal only holds -128 to 127.
      assertArrayEquals(new byte[] { 0, (byte) 0xFF, 0x10 }, rs.getBytes("raw"));
      assertEquals(Date.valueOf("2024-01-02"), rs.getDate("dat"));
      // TIME keeps its fraction: milliseconds in the Time, all of it in the text
      assertEquals(Time.valueOf("03:04:05").getTime() + 123, rs.getTime("tim").getTime());
      assertEquals("03:04:05.123456", rs.getString("tim"));
      // DATETIME is a civil time, TIMESTAMP an instant
      assertEquals(Timestamp.valueOf("2024-01-02 03:04:05.123456"), rs.getTimestamp("dt"));
      // Instant.parse fixes an absolute point, so this holds in any default zone, whereas the
      // DATETIME check above builds its Timestamp in the default zone and so needs the civil time
      // unshifted.
      assertEquals(Instant.parse("2024-01-02T12:00:00Z"), rs.getTimestamp("ts").toInstant());
      assertEquals("{\"f\":[{\"v\":\"7\"},{\"v\":\"8\"}]}", rs.getString("rec"));
      // The second row has flag false, a negative NUMERIC with nine fraction digits, and an empty
      // BYTES value that reads as a zero-length array rather than null.
      assertTrue(rs.next());
      assertFalse(rs.getBoolean("flag"));
      assertEquals(0, new BigDecimal("-1.000000001").compareTo(rs.getBigDecimal("num")));
      assertEquals(0, rs.getBytes("raw").length);
      // In the third row name is NULL and getString returns null; getLong on the NULL f64 returns
      // 0, so only wasNull tells it from a real zero.
      assertTrue(rs.next());
      assertNull(rs.getString("name"));
      assertEquals(0L, rs.getLong("f64"));
      assertTrue(rs.wasNull());
      // The table holds exactly three rows.
      assertFalse(rs.next());
    }
  }

  @Test
  void recordsAndArraysReadAsTextInEachJsonFormat() throws Exception
  {
    // Each row gives the JSONFormat value, then the expected text of rec and of arr: Raw keeps the
    // f and v structure with values as strings, Pretty uses field names and bare numbers, KeyValue
    // prints key=value pairs unquoted.
    String[][] expected = {
      { "Raw", "{\"f\":[{\"v\":\"7\"},{\"v\":\"8\"}]}", "[{\"v\":\"1\"},{\"v\":\"2\"},{\"v\":\"3\"}]" },
      { "Pretty", "{\"x\":7,\"y\":8}", "[1,2,3]" },
      { "KeyValue", "{f=[{v=7}, {v=8}]}", "[{v=1}, {v=2}, {v=3}]" },
    };
    for (String[] format : expected) {
      // A new connection per format, because the format is a connection option.
      try (Connection c = DriverManager.getConnection(StandIn.URL + CREDENTIALS + "JSONFormat=" + format[0])) {
        ResultSet rs = c.createStatement().executeQuery("SELECT rec, arr FROM ds.alltypes WHERE id = 1");
        assertTrue(rs.next());
        assertEquals(format[1], rs.getString(1), format[0]);
        assertEquals(format[2], rs.getString(2), format[0]);
      }
    }
  }

  @Test
  void dateTimeTextReadsAsTime() throws Exception
  {
    try (Connection c = DriverManager.getConnection(StandIn.URL + CREDENTIALS)) {
      // The value is text with a T separator, not a TIME column, and getTime must still return its
      // time of day.
      ResultSet rs = c.createStatement().executeQuery("SELECT '2024-01-02T03:04:05' AS s");
      assertTrue(rs.next());
      assertEquals(Time.valueOf("03:04:05"), rs.getTime(1));
    }
  }

  @Test
  void parametersTakeTheTypesOfTheDryRunAndPagesArriveWhole() throws Exception
  {
    // wsfetchsize=1 gives one row per page, which the unparameterized query below relies on.
    try (Connection c = DriverManager.getConnection(StandIn.URL + CREDENTIALS + "wsfetchsize=1")) {
      PreparedStatement ps = c.prepareStatement(
        "SELECT id, name FROM ds.alltypes WHERE num > ? AND name <> ? AND dat >= ? ORDER BY id");
      // The types are known before any value is bound, and each matches the column its marker is
      // compared with: num DECIMAL, name VARCHAR, dat DATE.
      ParameterMetaData pmd = ps.getParameterMetaData();
      assertEquals(3, pmd.getParameterCount());
      assertEquals(Types.DECIMAL, pmd.getParameterType(1));
      assertEquals(Types.VARCHAR, pmd.getParameterType(2));
      assertEquals(Types.DATE, pmd.getParameterType(3));
      // With num > -5, name <> 'two' and dat >= 1999-01-01, only the row named one passes; the
      // third row's NULL name makes <> not true, so it drops out as well.
      ps.setBigDecimal(1, new BigDecimal("-5"));
      ps.setString(2, "two");
      ps.setDate(3, Date.valueOf("1999-01-01"));
      ResultSet rs = ps.executeQuery();
      assertTrue(rs.next());
      assertEquals("one", rs.getString(2));
      assertFalse(rs.next());

      // one row a page: three pages
      rs = c.createStatement().executeQuery("SELECT id FROM ds.alltypes ORDER BY id");
      // Each next() that crosses a page boundary must fetch the following page, so ids 1, 2 and 3
      // must arrive in order with none lost or repeated.
      for (long id = 1; id <= 3; id++) {
        assertTrue(rs.next());
        assertEquals(id, rs.getLong(1));
      }
      assertFalse(rs.next());
    }
  }
}
