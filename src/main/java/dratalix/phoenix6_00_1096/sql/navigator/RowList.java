/*
 * Keeps rows in insertion order with a position that starts at -1, before the first row; next
 * moves it forward and getCurrent returns the row there.
 */
package dratalix.phoenix6_00_1096.sql.navigator;

import java.util.ArrayList;

import dratalix.phoenix6_00_1096.sql.result.ResultMeta;

/**
 * The rows of a result, read forward from before the first row.
 */
public class RowList {

    protected ResultMeta meta;
    protected final ArrayList<Object[]> rows = new ArrayList<Object[]>();
    protected int position = -1;

    public RowList(ResultMeta meta) {
        this.meta = meta;
    }

    public ResultMeta getMeta() {
        return meta;
    }

    public void add(Object[] row) {
        rows.add(row);
    }

    /**
     * Position stops at size, one past the last row, so once rows run out next keeps returning
     * false and getCurrent null.
     */
    public boolean next() {
        if (position < rows.size())
            position++;
        return position < rows.size();
    }

    public Object[] getCurrent() {
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    public int getSize() {
        return rows.size();
    }

    public void beforeFirst() {
        position = -1;
    }

    public void release() {
        rows.clear();
        position = -1;
    }
}
