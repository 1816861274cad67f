package dratalix.phoenix6_00_1096.sql.lib;

import java.util.ArrayList;

/**
 * Values by name, in the order they were added.
 */
public class ColumnList {

    private final ArrayList<String> keys = new ArrayList<String>();
    private final ArrayList<Object> values = new ArrayList<Object>();

    /** Adds the value unless the name is taken; returns whether it was added. */
    public boolean add(String key, Object value) {
        if (keys.contains(key))
            return false;
        keys.add(key);
        values.add(value);
        return true;
    }

    /** Adds the value, or replaces the value of the name. */
    public void put(String key, Object value) {
        int i = keys.indexOf(key);
        if (i < 0)
            add(key, value);
        else
            values.set(i, value);
    }

    public Object get(String key) {
        int i = keys.indexOf(key);
        return i < 0 ? null : values.get(i);
    }

    public Object get(int index) {
        return values.get(index);
    }

    /** The position of the name, -1 if absent. */
    public int getIndex(String key) {
        return keys.indexOf(key);
    }

    public int size() {
        return keys.size();
    }

    public void rename(int index, String key) {
        keys.set(index, key);
    }
}
