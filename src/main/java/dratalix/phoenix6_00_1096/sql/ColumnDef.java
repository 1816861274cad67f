/*
 * Holds a column's identifier and serves it and its name; subclasses may replace the protected
 * field.
 */
package dratalix.phoenix6_00_1096.sql;

/**
 * A named column of an engine table.
 */
public class ColumnDef {

    protected NameFactory.Identifier identifier;

    public ColumnDef(NameFactory.Identifier identifier) {
        this.identifier = identifier;
    }

    public NameFactory.Identifier getInfo() {
        return identifier;
    }

    public String getNameString() {
        return identifier.name;
    }
}
