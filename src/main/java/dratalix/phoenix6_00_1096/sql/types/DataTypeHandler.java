package dratalix.phoenix6_00_1096.sql.types;

/**
 * Character handling of a type built by {@link ColumnType#build}; the engine keeps one default.
 */
public class DataTypeHandler {
}
