package dratalix.phoenix6_00_1096.api.core;

import java.util.HashMap;

/**
 * Configuration of a remote table stored by the SQL core: where it comes from, how it is loaded,
 * refreshed and stored, and its column relations.
 */
public class CoreConfig {

    public boolean enabled;
    public String description;
    private String sourceName;
    private String connectionName;
    /** 1: loaded on first use; otherwise on first connect. */
    private int loadMode;
    private String refreshMode;
    /** 1: temporary, 2: memory, otherwise disk. */
    private int storageMode;
    private HashMap relations;
    private int defaultFetchSize;

    public String getSourceName() {
        return sourceName;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public int getLoadMode() {
        return loadMode;
    }

    public String getRefreshMode() {
        return refreshMode;
    }

    public int getStorageMode() {
        return storageMode;
    }

    public HashMap getRelations() {
        return relations;
    }

    public int getDefaultFetchSize() {
        return defaultFetchSize;
    }
}
