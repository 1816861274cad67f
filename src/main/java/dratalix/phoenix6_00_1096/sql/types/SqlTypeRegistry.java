package dratalix.phoenix6_00_1096.sql.types;

/**
 * Entry point of the engine's type table. Reading {@link #DEFAULT_TYPE} initializes the table
 * ({@link ColumnType}) before any type is looked up.
 */
public final class SqlTypeRegistry {

  /** the type of values whose type is not known: VARCHAR */
  public static final SqlType DEFAULT_TYPE = ColumnType.STRING;

  private SqlTypeRegistry() {
  }
}
