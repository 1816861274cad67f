package dratalix.phoenix6_00_1096.sql;

/**
 * A column definition as a table or a query block reports it.
 */
public interface ColumnDefinition {
}
