package dratalix.jdbc.fake;

import java.sql.Types;

import dratalix.jdbc.base6_00_000569.BaseColumnInfo;
import dratalix.jdbc.base6_00_000569.BaseImplStatement;

/**
 * A statement side that answers text starting with SELECT with two fixed rows (ID, NAME) and
 * anything else with update count 3; it keeps the last parameters it was given.
 */
public class CannedStatement extends BaseImplStatement {

    public static Object[] lastParams;

    private Object[][] rows;
    private int row;

    @Override
    public BaseColumnInfo[] prepare(String sql) {
        return new BaseColumnInfo[]{new BaseColumnInfo("p1", Types.BIGINT, "INT64", 19, 0, true, 53)};
    }

    @Override
    public boolean execute(String sql, Object[] params, int maxRows, int fetchSize) {
        lastParams = params;
        row = -1;
        rows = sql.startsWith("SELECT") ? new Object[][]{{"1", "a"}, {2.0, null}} : null;
        return rows != null;
    }

    @Override
    public BaseColumnInfo[] getResultColumns() {
        return new BaseColumnInfo[]{
                new BaseColumnInfo("ID", Types.BIGINT, "INT64", 19, 0, false, 53),
                new BaseColumnInfo("NAME", Types.VARCHAR, null, 10, 0, true, 51)};
    }

    @Override
    public long getUpdateCount() {
        return rows == null ? 3 : -1;
    }

    @Override
    public boolean next() {
        return ++row < rows.length;
    }

    @Override
    public Object getValue(int column) {
        return rows[row][column];
    }

    @Override
    public void cancel() {
    }

    @Override
    public void closeResults() {
    }

    @Override
    public void close() {
    }
}
