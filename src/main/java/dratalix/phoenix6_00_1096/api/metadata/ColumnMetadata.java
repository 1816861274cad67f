/*
 * Presents one column of a table with its type, precision, scale and size settled from an optional
 * ColumnDef mapping, and converts raw data elements into column values. Both constructors copy the
 * path and normalizer bits from the definition, cast it to Column, and precompute the override
 * type, length and scale plus the converter and data type of the column's type. The size getters
 * then pick the precomputed overrides when overrideType is zero or more and otherwise ask the
 * definition. Nearly every other accessor simply delegates to the definition. Conversion hands the
 * resolved precision and scale to a ValueConverter.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import dratalix.phoenix6_00_1096.api.Column;
import dratalix.phoenix6_00_1096.api.FormatOptions;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.DataElements;
import dratalix.phoenix6_00_1096.api.type.DataType2;
import dratalix.phoenix6_00_1096.convert.ValueConverter;

/**
 * Column Metadata class.
 */
public class ColumnMetadata extends MetadataBase
{
  static String                   footprint = "$Revision$";
  private final TableMeta         table;
  private final AbstractField     definition;
  private final ComplexField      owner;
  /**
   * Position of the column in the table's rows; setIndex can change it after construction.
   */
  private int                     _index;
  private final short             overrideType;
  private final short             overrideScale;
  private final int               overrideLength;
  private final DataType2         dataType;
  /**
   * Starts as the definition's normalizer bits; afterwards only bit 17 is changed, by setBit17.
   */
  private int                     _flags;
  MetaPath                        path;
  /**
   * Taken from the column type at construction; setConverter replaces it and convertValue always
   * uses the current one.
   */
  private ValueConverter<?>       converter;

  /**
   * Used for a column with no enclosing complex field, so owner stays null.
   */
  public ColumnMetadata(String name, TableMeta table, AbstractField definition, int index, ColumnDef colDef)
  {
    this.name = name;
    this.table = table;
    this.definition = definition;
    this._index = index;
    this.owner = null;
    this.path = definition.path;
    this._flags = definition.getNormalizerBits();
    // getDefinition reads the field assigned above, so this must follow it; a definition that is
    // not a Column fails here with ClassCastException.
    Column column = (Column) getDefinition();
    this.overrideType = resolveType(column, colDef);
    this.overrideLength = resolveLength(table, column, colDef);
    this.overrideScale = resolveScale(column, colDef);
    this.converter = column.getType().getConverter();
    this.dataType = column.getType().getDataType();
  }

  /**
   * Same as the other constructor but records the complex field that contains this column.
   */
  public ColumnMetadata(String name, TableMeta table, AbstractField definition, ComplexField owner, int index, ColumnDef colDef)
  {
    this.name = name;
    this.table = table;
    this.definition = definition;
    this._index = index;
    this.owner = owner;
    this.path = definition.path;
    this._flags = definition.getNormalizerBits();
    Column column = (Column) getDefinition();
    this.overrideType = resolveType(column, colDef);
    this.overrideLength = resolveLength(table, column, colDef);
    this.overrideScale = resolveScale(column, colDef);
    this.converter = column.getType().getConverter();
    this.dataType = column.getType().getDataType();
  }
  
  /**
   * A mapping's data type wins over the column type's kind; either is narrowed to short.
   */
  private static short resolveType(Column column, ColumnDef colDef)
  {
    if (colDef != null)
      return (short) colDef.getDataType();
    else
      return (short) column.getType().getKind();
  }

  /**
   * For string columns the scale slot holds case sensitivity, 1 or 0, and isFixedLength reads it
   * back as overrideScale == 1. A mapped column without a size takes the unmapped scale.
   */
  private static short resolveScale(Column column, ColumnDef colDef)
  {
    if (colDef != null && colDef.getLength() != 0)
      return (short) colDef.getScale();
    else
      if (column.getType().isString())
        return column.isCaseSensitive() ? (short) 1 : (short) 0;
      else
        return (short) column.scale;
  }

  /**
   * Size mode 1 takes the precision and mode 2 the length. Any other mode falls back to the type
   * table's default length for the column kind. A mapped column without a size (a type that
   * carries none) is sized like an unmapped one.
   */
  private static int resolveLength(TableMeta table, Column column, ColumnDef colDef)
  {
    if (colDef != null && colDef.getLength() != 0)
      return colDef.getLength();
    else
      switch (column.getType().getSizeMode()) {
        case 1:
          return column.getPrecision();
        case 2:
          return column.getLength();
        default:
          return table.schema.join.context.getDriver().getTypes().getType(column.getKind()).getLength();
      }
  }

  public boolean hasBit15()
  {
    return (_flags & FLAG_BIT_15) != 0;
  }

  public boolean hasBit16()
  {
    return (_flags & FLAG_BIT_16) != 0;
  }

  public void setBit17(boolean bit)
  {
    // Clearing first lets false reset the bit: flags 0x20001 become 0x1 for false and stay 0x20001
    // for true.
    _flags &= ~FLAG_BIT_17;
    if (bit)
      _flags |= FLAG_BIT_17;
  }

  public boolean hasBit17()
  {
    return (_flags & FLAG_BIT_17) != 0;
  }
  
  public DataType2 getDataType()
  {
    return this.dataType;
  }

  public int getSqlType()
  {
    return definition.getSqlType();
  }

  public MetaPath getPath()
  {
    return path;
  }

  public AbstractField getDefinition()
  {
    return definition;
  }

  public TableMeta getTable()
  {
    return table;
  }

  public boolean isOverridden()
  {
    return overrideType >= 0;
  }

  public boolean isFixedLength()
  {
    // Without an override the definition's case sensitivity answers; with one, a scale of 1.
    return overrideType < 0 ? definition.isCaseSensitive() : overrideScale == 1;
  }

  /**
   * Precision and size share overrideLength when overridden, so a size-mode-1 column of precision
   * 10 reports 10 for both.
   */
  public int getPrecision()
  {
    return overrideType < 0 ? definition.getPrecision() : overrideLength;
  }

  public ComplexField getOwner()
  {
    return owner;
  }

  public int getScale()
  {
    return overrideType < 0 ? definition.getScale() : overrideScale;
  }

  public int getSize()
  {
    return overrideType < 0 ? definition.getLength() : overrideLength;
  }

  public int getIndex()
  {
    return this._index;
  }

  public String getTypeName()
  {
    return definition.getNativeTypeName();
  }
  public short getOverrideType()
  {
    return this.overrideType;
  }

  public String getTypeSpec()
  {
    return definition.getNativeTypeName();
  }

  public int getTypeCode()
  {
    return definition.getKind();
  }

  public boolean isNullable()
  {
    return definition.isNullable();
  }

  public boolean isKey()
  {
    return definition.isExternalId();
  }

  public boolean isGenerated()
  {
    return definition.isGenerated();
  }

  public boolean hasFlags(int flags)
  {
    return definition.supportsFilter(flags);
  }

  public boolean hasAnyFlag(int flags)
  {
    return definition.hasOperatorCode(flags);
  }

  /**
   * Names must match exactly by String.equals and the definitions must be equivalent; other must
   * not be null.
   */
  public boolean sameColumn(ColumnMetadata other)
  {
    if (name.equals(other.name) && definition.isEquivalentTo(other.definition))
      return true;
    else
      return false;

  }

  public String getDefaultValue()
  {
    return definition.getDefaultValue();
  }

  /**
   * The options by which date and time text of this column is parsed: its formatting.
   */
  public FormatOptions getFormatOptions()
  {
    // A new FormatOptions is built on every call from the Column's formatting.
    return new FormatOptions(((Column) definition).getFormatting());
  }

  public int getSequence()
  {
    return definition.getSequence();
  }

  public void setSequence(int sequence)
  {
    definition.setSequence(sequence);
  }

  public String getLabel()
  {
    return definition.getLabel();
  }

  /**
   * Same as getIndex: the position of the column in the rows of its table.
   */
  public int getOrdinal()
  {
    return getIndex();
  }

  public void setIndex(int index)
  {
    this._index = index;
  }

  public boolean isUpdateable()
  {
    return definition.isUpdateable();
  }

  /**
   * Columns outside the unwound collection read their value from the root of the row.
   */
  public boolean isRootRelative()
  {
    return !isUnwound();
  }

  public boolean isUnwound()
  {
    // With no override path on the table every column is root relative; otherwise a column counts
    // as unwound when its path begins with that path.
    return table.overrideType != null && path.startsWith(table.overrideType);
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    // For table T, column C, sequence 3 and bit 17 clear this yields T.C*3 followed by the native
    // type in parentheses, then the compact path in brackets when there is one; a negative
    // sequence drops the marker.
    builder.append(table.name).append('.').append(name);
    final int sequence = definition.getSequence();
    if (sequence >= 0)
      builder.append(hasBit17() ? '&' : '*').append(sequence);
    builder.append("(").append(definition.getNativeTypeName()).append(')');
    if (path != null)
      builder.append(" [").append(path.formatCompact()).append(']');
    return builder.toString();
  }

  public void setConverter(ValueConverter<?> converter)
  {
    this.converter = converter;
  }

  public Object convertValue(RestSession session, DataElement element)
  {
    // Uses the stored converter with the resolved precision and scale, so overrides from the
    // mapping apply.
    return converter.convert(session, this, element, getPrecision(), getScale());
  }

  public <T> T convertTyped(RestSession session, ValueConverter<T> converter, Object value)
  {
    // Wraps the loose value in a row element named after this column with its data type, then runs
    // the given converter rather than the stored one.
    return converter.convert(session, this,
                                                DataElements.FACTORY.rowValue(getName(), dataType, value),
                                                getPrecision(), getScale());
  }
}
