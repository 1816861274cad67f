package dratalix.phoenix6_00_1096.api.core;

import dratalix.phoenix6_00_1096.sql.MetadataTable;

/**
 * How a remote table is stored by the SQL core: its configuration, the table it belongs to and
 * the state of its last load.
 */
public class StorageDefinition {

    /**
     * State of the last load: status 0 new, 1 initialized, 2 load aborted, 3 invalid, 4 dirty.
     */
    public static class StorageStatus {
        public int status;
        public long lastLoadTime;
    }

    private CoreConfig config;
    private MetadataTable table;
    private StorageStatus status;

    public CoreConfig getConfig() {
        return config;
    }

    public boolean appliesTo(MetadataTable table) {
        return table == this.table;
    }

    public StorageStatus getStatus() {
        return status;
    }
}
