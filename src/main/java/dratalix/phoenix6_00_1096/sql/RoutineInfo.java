package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.sql.lib.ColumnList;
import dratalix.phoenix6_00_1096.sql.navigator.ResultBuffer;
import dratalix.phoenix6_00_1096.sql.navigator.RowNavigator;
import dratalix.phoenix6_00_1096.sql.result.Result;

/**
 * The source of a derived table: the rows of its table occurrences, read in order.
 */
public class RoutineInfo {

    public boolean dirty;
    public boolean cacheResult;
    boolean direct;
    private final BaseTable[] tables;

    public RoutineInfo(BaseTable... tables) {
        this.tables = tables;
    }

    /** Its rows are kept after the first run. */
    public void markCached() {
        cacheResult = true;
    }

    /** Its rows are read from the source each time. */
    public void markDirect() {
        direct = true;
    }

    /** Resolves the occurrences' columns in the session. */
    public void bind(SessionContext session) {
        for (BaseTable t : tables)
            t.prepare();
    }

    public BaseTable[] getTables() {
        return tables;
    }

    public boolean isInsertable() {
        return tables.length == 1 && tables[0].dataTable.isInsertable();
    }

    public boolean isUpdatable() {
        return tables.length == 1 && tables[0].dataTable.isUpdatable();
    }

    public int[] getRoutineKeys() {
        return getBaseTable().getKeys();
    }

    public MetadataTable getBaseTable() {
        return tables[0].dataTable.getBaseTable();
    }

    public ColumnList getColumnList() {
        return tables[0].dataTable.columnList;
    }

    public int getColumnCount() {
        return tables[0].dataTable.getColumnCount();
    }

    /** The rows of the occurrences, at most maxRows of them (0 for all). */
    public Result execute(SessionContext session, int maxRows) {
        ResultBuffer rows = new ResultBuffer(session, null);
        for (BaseTable t : tables) {
            RowNavigator cursor = t.openCursor(session);
            while ((maxRows == 0 || rows.getSize() < maxRows) && cursor.next())
                rows.addRow(cursor.getCurrentRow());
            cursor.release();
        }
        Result result = new Result(Result.DATA);
        result.rowData = rows;
        dirty = false;
        return result;
    }
}
