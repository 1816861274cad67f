/*
 * Ties each complex data type kind to its DataType2 ordinal and finds a kind by ordinal through an
 * index array built once on first lookup.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.Arrays;

import dratalix.phoenix6_00_1096.api.type.DataType2;

public enum ComplexKind
{
    MAP(DataType2.mapOrdinal),
    LIST(DataType2.listOrdinal),
    TUPLE(DataType2.tupleOrdinal),
    UDT(DataType2.udtOrdinal),
    SET(DataType2.setOrdinal),
    VARIANT(DataType2.variantOrdinal);

    private final int code;

    ComplexKind(
      int code)
    {
      this.code = code;
    }

    public int getCode()
    {
      return code;
    }

    private static volatile ComplexKind[] codeIndex = null;

    public static ComplexKind fromCode(
      int code)
    {
      ComplexKind instance;

      if (codeIndex == null)
        synchronized (ComplexKind.class) {
          if (codeIndex == null) {
            // Sized by simpleOrdinal, so every complex ordinal must lie below it or the fill
            // throws.
            ComplexKind[] index = new ComplexKind[DataType2.simpleOrdinal];
            Arrays.fill(index, null);
            for (ComplexKind item : values())
              index[item.code] = item;
            codeIndex = index;
          }
        }
      // Codes past the array give null, as do ordinals with no complex kind.
      if (code < codeIndex.length)
        instance = codeIndex[code];
      else
        instance = null;
      return instance;
    }
}
