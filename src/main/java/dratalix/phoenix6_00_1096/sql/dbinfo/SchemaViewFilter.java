package dratalix.phoenix6_00_1096.sql.dbinfo;

import dratalix.phoenix6_00_1096.api.metadata.Entity;

/**
 * Which schemas a schema view shows: 0 all, 1 (Native) only the native ones, 2 (Normalized) only
 * the others.
 */
public final class SchemaViewFilter {

    private SchemaViewFilter() {
    }

    public static boolean isHidden(int schemaView, Entity schema) {
        return (schemaView == 1 && !schema.isNative()) || (schemaView == 2 && schema.isNative());
    }
}
