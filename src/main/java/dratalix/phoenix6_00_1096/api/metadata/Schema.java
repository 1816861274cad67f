/*
 * Holds a schema's name and inclusion flag and loads its tables from a MetadataSource on first
 * request, keeping the list for later calls.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.ArrayList;

import dratalix.phoenix6_00_1096.api.AbstractColumnMetadata;
import dratalix.phoenix6_00_1096.api.Database;

public class Schema {
    private final String name;
    private final boolean included;
    private ArrayList<Table> tables;
    
    public Schema(String name, boolean included){
        this.name = name;
        this.tables = null;
        this.included = included;
    }
    
    public String getName(){
        return name;
    }
    
    /**
     * Builds a new Database node named after the schema on each call; no tables are attached to
     * it.
     */
    public Database toNode(AbstractColumnMetadata proxy){
        Database dbNode = new Database(proxy);
        dbNode.setName(name);
        
        return dbNode;
    }
    
    /**
     * After a non-null result has been cached, later calls ignore the source argument, even a
     * different one. A null result is not cached, so the next call asks the source again.
     */
    public ArrayList<Table> loadTables(MetadataSource source){
        if (tables != null){
            // Tables have already been loaded so we are done.
            return tables;
        }
        
        tables = source.listTables(this);
        return tables;
    }
    
    public boolean isIncluded(){
        return included;
    }
    
    @Override
    public String toString(){
        return name;
     }
}
