/*
 * Describes a table or view inside a Schema with its name, object type, inclusion flag and
 * read-only flag, and loads its column check results from a MetadataSource on first request.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.ArrayList;
import java.util.List;

import dratalix.phoenix6_00_1096.api.schematool.SchemaCheckResult;

public class Table {
    private final Schema schema;
    private final String name;
    private final ObjectType type;
    private final boolean included;
    private ArrayList<SchemaCheckResult> columns;
    private boolean readOnly;
    
    /**
     * Uses TABLE as the object type.
     */
    public Table(Schema schema, String name, boolean included){
        this(schema, name, included, ObjectType.TABLE);
    }
    
    public Table(Schema schema, String name, boolean included, ObjectType type){
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.columns = null;
        this.readOnly = false;
        this.included = included;
    }
    
    public String getName(){
        return name;
    }
    
    /**
     * One-way: nothing here clears the flag once it is set.
     */
    public void setReadOnly(){
    	this.readOnly = true;
    }
    
    public boolean isReadOnly(){
    	return this.readOnly;
    }
    
    public ObjectType getType(){
        return type;
    }
    
    public Schema getSchema(){
        return schema;
    }
    
    /**
     * After a non-null result has been cached, later calls return that same list regardless of the
     * source passed, so changes a caller makes to it are seen by everyone.
     */
    public List<SchemaCheckResult> getColumns(MetadataSource source){
        if (columns != null){
            // Columns have already been loaded so we are done.
            return columns;
        }
        
        columns = source.listColumns(this);
        return columns;
    }
    
    public boolean isIncluded(){
        return included;
    }
    
    /**
     * Example: a view named ORDERS prints as ORDERS (VIEW).
     */
    @Override
    public String toString(){
        return name + " (" + type.toString() + ')';
    }
}
