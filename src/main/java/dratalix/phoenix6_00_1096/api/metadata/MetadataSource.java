/*
 * Supplies the schema, table and column lists that Schema.loadTables and Table.getColumns fetch on
 * first request and then cache.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.ArrayList;

import dratalix.phoenix6_00_1096.api.schematool.SchemaCheckResult;

public interface MetadataSource {
    
    public ArrayList<Schema> listSchemas();
    
    public ArrayList<Table> listTables(Schema s);
    
    public ArrayList<SchemaCheckResult> listColumns(Table t);
}
