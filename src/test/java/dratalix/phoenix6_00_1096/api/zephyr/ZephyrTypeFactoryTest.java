package dratalix.phoenix6_00_1096.api.zephyr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.sql.Types;

import org.junit.jupiter.api.Test;

import dratalix.phoenix6_00_1096.api.core.ConnectionContext;
import dratalix.phoenix6_00_1096.api.type.BinaryData;
import dratalix.phoenix6_00_1096.api.type.TypeInfo;
import dratalix.phoenix6_00_1096.api.zephyr.type.ValueFactory;
import dratalix.util6_00_000303.PropertyResource;
import dratalix.util6_00_000303.ResourceException;

/**
 * The BigQuery types of googlebigquery.properties as the type factory builds them. Their values
 * convert through the converter of each type's JDBC type (convert.ValueConvertersTest).
 */
class ZephyrTypeFactoryTest {

  private static ZephyrTypeFactory load() throws ResourceException {
    return new ZephyrTypeFactory(new ConnectionContext(
        new PropertyResource(ZephyrTypeFactoryTest.class, "/dratalix/jdbc/googlebigquery/googlebigquery.properties")));
  }

  @Test
  void eachBigQueryTypeHasItsJdbcTypeAndSize() throws ResourceException {
    ZephyrTypeFactory types = load();
    // name, JDBC type, precision or length, scale
    Object[][] expected = { { "INT64", Types.BIGINT, 19, 0 }, { "FLOAT64", Types.DOUBLE, 15, 0 },
        { "NUMERIC", Types.DECIMAL, 38, 9 }, { "BIGNUMERIC", Types.DECIMAL, 76, 38 }, { "BOOL", Types.BOOLEAN, 1, 0 },
        { "STRING", Types.VARCHAR, 16777215, 0 }, { "BYTES", Types.VARBINARY, 16777215, 0 },
        { "DATE", Types.DATE, 10, 0 }, { "TIME", Types.TIME, 15, 6 }, { "DATETIME", Types.TIMESTAMP, 26, 6 },
        { "TIMESTAMP", Types.TIMESTAMP, 26, 6 }, { "GEOGRAPHY", Types.VARCHAR, 16777215, 0 },
        { "JSON", Types.VARCHAR, 16777215, 0 }, { "RECORD", Types.VARCHAR, 16777215, 0 },
        { "ARRAY", Types.VARCHAR, 16777215, 0 } };
    assertEquals(expected.length, types.getCount());
    for (Object[] e : expected) {
      TypeInfo t = types.getType((String) e[0]);
      assertEquals(e[0], t.getNativeName());
      assertEquals(e[1], t.getDataType(), (String) e[0]);
      assertEquals(e[2], t.getPrecision(), (String) e[0]);
      assertEquals(e[3], t.getScale(), (String) e[0]);
    }
    // unknown names, positions and JSON text of complex columns
    assertSame(types.getType("STRING"), types.resolve("INTERVAL"));
    assertSame(types.getType("INT64"), types.getPositionType(null));
    assertSame(types.getType("RECORD"), types.getJsonType(null));
  }

  @Test
  void bytesTravelAsBase64() throws Exception {
    BinaryData bytes = ValueFactory.INSTANCE3.parseBinary("AAH/", null, null);
    assertArrayEquals(new byte[] { 0, 1, -1 }, bytes.getBytes());
    assertEquals("AAH/", ValueFactory.INSTANCE3.toStringValue(bytes, null, null));
  }
}
