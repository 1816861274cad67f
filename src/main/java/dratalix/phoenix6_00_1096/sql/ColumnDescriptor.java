/*
 * Records the catalog, schema, table and column names of a result column, fixed at construction,
 * with a type and nullability that callers set afterwards through the setters.
 */
package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * Where a result column comes from, with its type and nullability.
 */
public class ColumnDescriptor {

    public final String catalogName;
    public final String schemaName;
    public final String tableName;
    public final String columnName;
    public ColumnType type;
    /**
     * Stays true unless setNullable clears it; type is null until setType runs.
     */
    public boolean nullable = true;

    public ColumnDescriptor(String catalog, String schema, String table, String name) {
        this.catalogName = catalog;
        this.schemaName = schema;
        this.tableName = table;
        this.columnName = name;
    }

    public void setType(ColumnType type) {
        this.type = type;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }
}
