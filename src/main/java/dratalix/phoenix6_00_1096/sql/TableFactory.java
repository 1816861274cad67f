/*
 * Static helpers that give a MetadataTable its columns, key and index: a ready single-column
 * derived table, storage keyed on all columns, and appended columns named by position or by
 * resolved identifiers.
 */
package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.sql.lib.ArrayUtil;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * Factory class for creating tables and updating column lists
 */

public class TableFactory {

    // Create a derived table with a single column
    static MetadataTable createSingleColumnTable(
            SessionOptions p, NameFactory.Identifier name, int type,
            NameFactory.Identifier columnName, ColumnType columnType) {

        // The type must be one DerivedTable accepts, otherwise its constructor throws.
        DerivedTable t = new DerivedTable(p, name, type);
        t.addColumn(new Column(columnName, columnType, false, true, null));
        t.createKey(t.getIdentifier(), new int[]{0}, true);
        return t;
    }

    // Set up keys and index over all columns
    static void initStorage(MetadataTable t,
            boolean indexed, boolean cacheRows) {
        // With cacheRows but not indexed, the key array stays null, so the primary key gets no
        // positions and the primary index becomes the index.
        int storageKeys[] = null;
        if (indexed) {
            storageKeys = new int[t.getColumnCount()];
            ArrayUtil.fillSequence(storageKeys);
        }
        t.createPrimaryKey(null, cacheRows ? storageKeys : null, false);
        if (cacheRows) {
            t.index = t.primaryIndex();
        } else if (indexed) {
            t.index = t.buildIndex(null, storageKeys);
        }
    }

    public static void addColumns(MetadataTable t, ColumnType[] types) {
        for (int i = 0; i < types.length; i++) {
            // Columns get positional predefined names, one for each entry in types.
            t.appendColumn(new Column(NameFactory.predefinedName(i),types[i], true, false, null));
        }
    }

    static public void addNamedColumns(MetadataTable t, NameFactory.Identifier[] names, ColumnType[] types) {
        for (int j = 0; j < names.length; j++) {
            NameFactory.Identifier name = names[j];
            // Each name is resolved against the table's identifier, and completeColumns runs once
            // after all have been added.
            NameFactory.Identifier s = t.databaseContext.nameResolver.resolve(t.getIdentifier(), name);
            t.addColumn(new Column(s, types[j], true, false, null));
        }
        t.completeColumns();
    }
}
