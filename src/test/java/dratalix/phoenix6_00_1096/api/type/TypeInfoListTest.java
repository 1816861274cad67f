package dratalix.phoenix6_00_1096.api.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.sql.Types;

import org.junit.jupiter.api.Test;

class TypeInfoListTest {

  private static class Types2 extends TypeInfoList<TypeInfo> {
    @Override
    public TypeInfo createTypeInfo(ColumnMetadata metadata) {
      return new TypeInfo(this, metadata) {
      };
    }
  }

  @Test
  void typesAreKnownByPositionAndResizedCopiesKeepTheirType() {
    Types2 types = new Types2();
    types.addVarCharColumn(0, "STRING", "STRING", null, ColumnTypes.caseSensitive(), 255, "");
    TypeInfo geography = types.addVarCharColumn(1, "GEOGRAPHY", "GEOGRAPHY", null, ColumnTypes.caseSensitive(), 255, "");
    TypeInfo timestamp = types.addTimestampColumn(2, "TIMESTAMP", "TIMESTAMP", null, 6, "");
    assertEquals(1, geography.getKind());
    assertSame(geography, types.getType(geography.getKind()));
    assertSame(geography, types.findByName("GEOGRAPHY"));

    // the native query path widens text columns to the configured length
    TypeInfo wide = types.createType(geography.getKind(), geography.getKind(), 16384, null, "");
    assertEquals("GEOGRAPHY", wide.getName());
    assertEquals(16384, wide.getColumnType().precision);
    assertEquals(Types.VARCHAR, wide.getDataType());
    assertEquals(3, types.getCount());

    assertEquals(26, timestamp.getLength());
    assertEquals(6, timestamp.getColumnType().scale);
    assertEquals(93, timestamp.getColumnType().getSqlType());
  }

  @Test
  void formattingNamesAreTheSharedConstants() {
    assertSame(TypeInfo.FORMAT_EPOCH, TypeInfo.normalizeFormatting(new String("epoch")));
    assertSame(TypeInfo.EPOCH_MILLIS, TypeInfo.normalizeFormatting("Epoch"));
    assertEquals("yyyy-MM-dd", TypeInfo.normalizeFormatting("yyyy-MM-dd"));
  }
}
