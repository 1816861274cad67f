/*
 * Extends ColumnDef with a column's type, nullability, primary-key flag and default value, all
 * fixed at construction, and reports itself as a ColumnInfo.
 */
package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * A column of an engine table: name, type, nullability, key membership and default.
 */
public class Column extends ColumnDef implements ColumnInfo {

    public final ColumnType type;
    public final boolean nullable;
    public final boolean primaryKey;
    public final Object defaultValue;

    public Column(NameFactory.Identifier identifier, ColumnType type, boolean nullable,
            boolean primaryKey, Object defaultValue) {
        super(identifier);
        this.type = type;
        this.nullable = nullable;
        this.primaryKey = primaryKey;
        this.defaultValue = defaultValue;
    }

    /**
     * Replaces the inherited identifier, so getInfo and getNameString then report the new name
     * while the final fields stay as built.
     */
    public void setIdentifier(NameFactory.Identifier identifier) {
        this.identifier = identifier;
    }
}
