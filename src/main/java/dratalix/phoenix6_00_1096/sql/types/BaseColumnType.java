package dratalix.phoenix6_00_1096.sql.types;

import dratalix.phoenix6_00_1096.api.type.DataType;

/**
 * Base of the engine's column types as the row input and output see them: only the type code.
 * {@link ColumnType} extends it and carries the type's behaviour.
 */
public abstract class BaseColumnType implements DataType {

  /** internal SQL type code, e.g. 92 for TIME and 93 for TIMESTAMP */
  public final int typeCode;

  protected BaseColumnType(int typeCode) {
    this.typeCode = typeCode;
  }
}
