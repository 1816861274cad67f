package dratalix.phoenix6_00_1096.api.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Represents a schema (Entity) with its tables and operations.
 */
public class Entity extends MetadataBase {
    static String footprint = "$Revision$";
    
    final JoinMetadata join;
    final MetaPackage metaPackage;
    private TableMeta[] tables;
    private HashMap<String, TableMeta> tablesByName;

    private Operation[] operations;
    private HashMap<String, Operation> operationsByName;

    boolean isDefault; // Is this the default Entity of the service?
    boolean nativeFlag; // Does this service define native tables?
    private Runnable lazyInit; // Runs once on first access to the operations

    /**
     * For internal initialization.
     */
    public Entity(JoinMetadata join, MetaPackage metaPackage, boolean isDefault) {
        this.join = join;
        this.metaPackage = metaPackage;
        this.isDefault = isDefault;
    }

    /**
     * For internal initialization.
     */
    public void setNative(boolean isNative) {
        this.nativeFlag = isNative;
    }

    /**
     * Indicates if the service was defined as a native service.
     * @return <code>true</code> if the service defines native tables.
     */
    public boolean isNative() {
        return this.nativeFlag;
    }

    /**
     * For internal initialization only.
     * Sets the tables of the schema and indexes them by name.
     */
    public void setTables(ArrayList<TableMeta> list) {
        int length = list.size();
        // With duplicate table names the map keeps the last table, while the array keeps every
        // one.
        tablesByName = new HashMap<String, TableMeta>(length + 30);
        tables = new TableMeta[length];
        // The array is sized exactly, so it is filled in list order and getTable(i) matches the
        // list position.
        list.toArray(tables);
        for (int i = 0; i < length; i++) {
            TableMeta table = tables[i];
            tablesByName.put(table.getName(), table);
        }
    }

    /**
     * Gets the join metadata of this schema.
     * @return  the join metadata.
     */
    public JoinMetadata getJoin() {
        return join;
    }

    /**
     * Gets the numbers of tables in the schema.
     * @return the number of tables in the schema.
     */
    public int getTableCount() {
        // Throws NullPointerException until setTables has been called; tables get no lazy
        // initialization.
        return tables.length;
    }

    /**
     * Gets the table in the schema at the given index.
     * @return the Table object
     */
    public TableMeta getTable(int idx) {
        return tables[idx];
    }

    /**
     * Gets the table object by looking it up using the table name.
     * This method performs a lookup within the collection, which is faster then looping the entire collection.
     * 
     * @return the Table object if found, otherwise <code>null</code>.
     */
    public TableMeta getTableByName(String tableName) {
        return tablesByName.get(tableName);
    }

    /**
     * Gets all tables in the schema.
     * @return  the tables of the schema.
     */
    public TableMeta[] getTables() {
        return this.tables;
    }

    /**
     * For internal initialization only.
     */
    public void setOperations(List<Operation> operations) {
        int length = operations.size();
        // With duplicate operation names the map keeps the last operation, while the array keeps
        // every one.
        operationsByName = new HashMap<String, Operation>(length + 30);
        this.operations = new Operation[length];
        operations.toArray(this.operations);
        for (int i = 0; i < length; i++) {
            Operation operation = this.operations[i];
            operationsByName.put(operation.getName(), operation);
        }
    }

    /**
     * Gets the numbers of Operations (EndPoints) associated with this schema.
     * @return the number of Operations in the schema.
     */
    public int getOperationCount() {
        // A null array means operations have not been loaded yet, so the lazy initializer runs on
        // first access.
        if (operations == null) {
            runLazyInit(); // Init
        }
        return operations.length;
    }

    /**
     * Gets the operation in the schema at the given index.
     * @return the Operation object
     */
    public Operation getOperation(int idx) {
        if (operations == null) {
            runLazyInit(); // Init
        }
        return operations[idx];
    }

    /**
     * Gets the operation object by looking it up using the operation name.
     * This method performs a lookup within the collection, which is faster then looping the entire collection.
     * 
     * @return the Operation object if found, otherwise <code>null</code>.
     */
    public Operation getOperationByName(String name) {
        if (operations == null) {
            runLazyInit(); // Init
        }
        return operationsByName.get(name);
    }

    /**
     * For internal initialization only.
     */
    public void setLazyInit(Runnable initializer) {
        this.lazyInit = initializer;
    }

    private void runLazyInit() {
        // The initializer is cleared before it runs. It therefore runs at most once, is not
        // retried if it throws, and a reentrant access from inside it does not run it again.
        if (lazyInit != null) {
            Runnable initializer = lazyInit;
            lazyInit = null;
            initializer.run();
        }
        // If no initializer set the operations, empty ones are installed. Callers then see zero
        // operations instead of a NullPointerException, and later calls skip initialization.
        if (operations == null) {
            operations = new Operation[0];
            operationsByName = new HashMap<String, Operation>();
        }
    }

    /**
     * Gets the meta package that this schema (service) is part of.
     * @return  the MetaPackage object
     */
    public MetaPackage getMetaPackage() {
        return this.metaPackage;
    }

    /**
     * Indicates if this scheme is the default scheme of the service.
     * @return <code>true</code> if this scheme is the default; otherwise, <code>false</code>.
     */
    public boolean isDefault() {
        return this.isDefault;
    }

    /**
     * For internal initialization only.
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Gets the name of the service and schema.
     * @return  the name of the service and schema.
     */
    @Override
    public String toString() {
        // Requires metaPackage to be non-null.
        return name + " (" + metaPackage.name + ')';
    }
}
