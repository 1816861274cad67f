/*
 * Feeds BigQuery cell text through the DataType2 converters and checks the Java values that come
 * out. A session and column metadata are built by allocating objects without constructors and
 * filling only the fields the conversions read. read passes no column, while readDate passes one
 * that carries a formatting string. The tests cover timestamp and time rounding to a scale, date
 * formats, integer range limits, decimal scale, base64 and hex bytes, and records turned back into
 * JSON text.
 */
package dratalix.phoenix6_00_1096.convert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import dratalix.jdbc.googlebigquery.adapter.GoogleBigQuerySession;
import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.DataElementFactory;
import dratalix.phoenix6_00_1096.api.data.DataList;
import dratalix.phoenix6_00_1096.api.data.RowValue;
import dratalix.phoenix6_00_1096.api.data.UdtValue;
import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.type.BinaryData;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.api.type.DateValue;
import dratalix.phoenix6_00_1096.sql.types.BinaryValue;
import dratalix.phoenix6_00_1096.sql.types.TimeValue;
import dratalix.phoenix6_00_1096.sql.types.TimestampValue;

/**
 * Cell values as BigQuery's REST JSON carries them (text in "v") through the converters of their
 * value types, as a result row reads them.
 */
class ValueConvertersTest {

  private static final DataElementFactory F = DataElementFactory.INSTANCE;
  private static final RestSession SESSION = session();

  /** A session with nothing but its logger, which is all the conversions use. */
  private static RestSession session() {
    try {
      // allocateInstance creates the session without running any constructor, so every field
      // except the logger set below keeps its default value.
      RestSession s = (RestSession) allocate(GoogleBigQuerySession.class);
      // The field is declared on AbstractConnection, and getDeclaredField only finds fields of the
      // class it is called on, so the lookup goes through that class and not the session class.
      Field logger = AbstractConnection.class.getDeclaredField("logger");
      logger.setAccessible(true);
      logger.set(s, new TraceLogger2(Logger.getLogger("test")));
      return s;
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  private static Object allocate(Class<?> c) throws ReflectiveOperationException {
    Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
    unsafe.setAccessible(true);
    return ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(c);
  }

  /** A result column with nothing but its column definition and the definition's formatting. */
  private static ColumnMetadata column(String formatting) throws ReflectiveOperationException {
    Column c = (Column) allocate(Column.class);
    c.setFormatting(formatting);
    ColumnMetadata m = (ColumnMetadata) allocate(ColumnMetadata.class);
    // Only the definition is set, so a conversion that reads any other ColumnMetadata field would
    // see null or zero.
    Field definition = ColumnMetadata.class.getDeclaredField("definition");
    definition.setAccessible(true);
    definition.set(m, c);
    return m;
  }

  private static Object read(DataType2 type, String text, int scale) {
    // With a null column these conversions get no formatting and fall back to their default
    // parsing.
    return type.getConverter().convert(SESSION, null, F.createString("v", text), 0, scale);
  }

  private static long readDate(String formatting, String text) throws ReflectiveOperationException {
    Object date = DataType2.Date.getConverter().convert(SESSION, column(formatting), F.createString("v", text), 0, 0);
    return ((TimestampValue) date).getSeconds();
  }

  @Test
  void timestampIsTheSameInstantAsEpochSecondsOrAsText() {
    // 1.7041968E9 is 1704196800 written in scientific notation, the same instant as the UTC text
    // below, 2024-01-02 12:00:00.
    TimestampValue seconds = (TimestampValue) read(DataType2.Timestamp, "1.7041968E9", 6);
    assertEquals(1704196800L, seconds.getSeconds());
    assertEquals(0, seconds.getNanos());
    TimestampValue utc = (TimestampValue) read(DataType2.Timestamp, "2024-01-02 12:00:00.123456 UTC", 6);
    assertEquals(1704196800L, utc.getSeconds());
    assertEquals(123456000, utc.getNanos());
    assertEquals(123456000, ((TimestampValue) read(DataType2.Timestamp, "1704196800.123456", 6)).getNanos());
    // DATETIME text has no zone: read in UTC when no session zone applies
    assertEquals(1704164645L, ((TimestampValue) read(DataType2.Timestamp, "2024-01-02T03:04:05", 6)).getSeconds());
    // 12 PM is noon and 12 AM midnight of the same day
    assertEquals(1704196800L, ((TimestampValue) read(DataType2.Timestamp, "2024-01-02 12:00:00 PM", 6)).getSeconds());
    // Midnight of 2024-01-02 is 1704153600. The 03:04:05 DATETIME above is therefore 1704153600 +
    // 11045 = 1704164645, and 12 AM gives midnight itself, 43200 seconds before noon.
    assertEquals(1704153600L, ((TimestampValue) read(DataType2.Timestamp, "2024-01-02 12:00:00 AM", 6)).getSeconds());
    // Formatting drops the UTC zone and keeps all six fraction digits of the 123456000 nanos.
    assertEquals("2024-01-02 12:00:00.123456", ((DateValue) utc).format());
    // Unparseable text gives null rather than throwing.
    assertNull(read(DataType2.Timestamp, "not a time", 6));
  }

  @Test
  void fractionsAreRoundedToTheScaleWithCarry() {
    // At scale 6 the fraction .9999996 rounds up to 1.000000, and that carries into the seconds:
    // 1704196799 becomes 1704196800 with zero nanos.
    TimestampValue t = (TimestampValue) read(DataType2.Timestamp, "1704196799.9999996", 6);
    assertEquals(1704196800L, t.getSeconds());
    assertEquals(0, t.getNanos());
    // Scale 3 keeps .123 of .123456, giving 123000000 nanos. 03:04:05 is 3*3600 + 4*60 + 5 = 11045
    // seconds.
    TimeValue time = (TimeValue) read(DataType2.Time, "03:04:05.123456", 3);
    assertEquals(11045, time.getSeconds());
    assertEquals(123000000, time.getNanos());
    // At scale 6 no digit is lost, so the text comes back unchanged.
    assertEquals("03:04:05.123456", ((TimeValue) read(DataType2.Time, "03:04:05.123456", 6)).toTimeString());
  }

  @Test
  void datesIntegersNumericsAndBytes() throws ReflectiveOperationException {
    // With no formatting the ISO date gives 1704153600. The formatted case below must give the
    // same instant.
    assertEquals(1704153600L, readDate(null, "2024-01-02"));
    // a DATE column with a format (a schema map's formatting attribute) parses by it
    assertEquals(1704153600L, readDate("dd.MM.yyyy", "02.01.2024"));
    assertEquals(-123L, read(DataType2.BigInt, "-123", 0));
    // A fractional value is not rounded into a BIGINT; it gives null.
    assertNull(read(DataType2.BigInt, "1.5", 0));
    // 1E+20 is above Long.MAX_VALUE (about 9.22E18), so an out-of-range decimal also gives null
    // instead of a wrapped value.
    assertNull(DataType2.BigInt.getConverter().convert(SESSION, null,
        F.createDecimal("v", DataType2.Decimal, new BigDecimal("1E+20")), 0, 0));
    // BigDecimal.equals compares scale as well as value, so the result must carry exactly nine
    // fraction digits, padded out from 123.45.
    assertEquals(new BigDecimal("123.450000000"), read(DataType2.Decimal, "123.45", 9));
    // BYTES arrive as base64; X'..' literals are hex
    BinaryData bytes = (BinaryData) read(DataType2.VarBinary, "AAH/", 0);
    // The expected values are signed Java bytes, so -1 stands for the byte 0xFF.
    assertArrayEquals(new byte[] { 0, 1, -1 }, bytes.getBytes());
    // The base64 path must produce a BinaryValue, not some other BinaryData class.
    assertEquals(BinaryValue.class, bytes.getClass());
    // The hex literal gives the bytes 0x0A and 0x1B, which are 10 and 27.
    assertArrayEquals(new byte[] { 10, 27 }, ((BinaryData) read(DataType2.VarBinary, "X'0A1B'", 0)).getBytes());
  }

  @Test
  void recordsBecomeTheirJsonText() {
    // a row {"f":[{"v":"a\"b"},{"v":null}]} as the reader builds it
    DataList f = new DataList("f");
    UdtValue cell = new UdtValue("");
    cell.set(0, F.createString("v", "a\"b"));
    f.addElement(cell);
    UdtValue nullCell = new UdtValue("");
    // A null cell must come out as the JSON literal null, not as the quoted text "null".
    nullCell.set(0, F.createNull("v"));
    f.addElement(nullCell);
    RowValue row = new RowValue();
    row.set(0, f);
    // The quote inside the first cell must come out escaped with a backslash in the JSON text.
    String json = "{\"f\":[{\"v\":\"a\\\"b\"},{\"v\":null}]}";
    assertEquals(json, DataType2.VarChar.getConverter().convert(SESSION, null, row, 0, 0));
    // For a record, the UDT converter gives the same JSON text as the VARCHAR converter.
    assertEquals(json, DataType2.UDT.getConverter().convert(SESSION, null, row, 0, 0));
    // 3000000000 is above Integer.MAX_VALUE (2147483647), so the parsed number must reach BIGINT
    // as a long without truncation.
    DataElement number = F.parse("n", "3000000000");
    assertEquals(3000000000L, DataType2.BigInt.getConverter().convert(SESSION, null, number, 0, 0));
  }
}
