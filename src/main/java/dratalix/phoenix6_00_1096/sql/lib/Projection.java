package dratalix.phoenix6_00_1096.sql.lib;

import java.util.ArrayList;

/**
 * An ordered set: labels of the columns of a table occurrence.
 */
public class Projection {

    private final ArrayList<Object> items = new ArrayList<Object>();

    public Object get(int index) {
        return items.get(index);
    }
}
