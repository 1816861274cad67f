package dratalix.phoenix6_00_1096.sql.dbinfo;

import dratalix.phoenix6_00_1096.sql.MetadataTable;

/**
 * The name of a table as the information tables list it.
 */
public class ObjectNameBuilder {

    private MetadataTable table;

    public void setTable(MetadataTable table) {
        this.table = table;
    }

    public String getName() {
        return table.getName().name;
    }
}
