package dratalix.phoenix6_00_1096.sql.types;

/**
 * Default ordering information of the types built by {@link ColumnType#build}; it also hands out
 * their character handling.
 */
public class DefaultTypeInfo {

  public static final DefaultTypeInfo defaultInfo = new DefaultTypeInfo();

  private final DataTypeHandler handler = new DataTypeHandler();

  public DataTypeHandler createHandler() {
    return handler;
  }
}
