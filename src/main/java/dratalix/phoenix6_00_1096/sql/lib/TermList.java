/*
 * Keeps terms in an array list; add at an index shifts the term there and all later ones one place
 * right.
 */
package dratalix.phoenix6_00_1096.sql.lib;

import java.util.ArrayList;

/**
 * A list of terms.
 */
public class TermList {

    private final ArrayList<Object> items = new ArrayList<Object>();

    public void add(int index, Object item) {
        items.add(index, item);
    }

    public Object get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }
}
