package dratalix.phoenix6_00_1096.api;

import dratalix.phoenix6_00_1096.sql.ColumnDefinition;

/**
 * Column descriptor that a type converter formats values for.
 */
public interface ColumnInfo extends ColumnDefinition {
}
