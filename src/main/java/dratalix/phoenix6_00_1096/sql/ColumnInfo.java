package dratalix.phoenix6_00_1096.sql;

/**
 * The column definition that a query block returns for its columns.
 */
public interface ColumnInfo extends ColumnDefinition {
}
