package dratalix.phoenix6_00_1096.sql.result;

import dratalix.phoenix6_00_1096.sql.ColumnDescriptor;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * Description of the columns of a result, or of the parameters of a statement. Arrays that a
 * producer leaves null are absent.
 */
public class ResultMeta {

    protected int columnCount;
    public String[] columnNames;
    public ColumnType[] columnDataTypes;
    /** internal SQL type code of each column */
    public int[] columnTypes;
    /** JDBC type of each column, when a producer gives it apart from columnTypes */
    public int[] jdbcTypes;
    public ColumnDescriptor[] columnDescriptors;
    /** for parameters: 1 in, 2 in out, 4 out */
    public byte[] parameterModes;
    /** for parameters: 0 no nulls, 1 nullable */
    public byte[] parameterNullable;

    protected ResultMeta(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /** The JDBC type of a column, from whichever array the producer filled. */
    public int getSqlType(int i) {
        if (jdbcTypes != null)
            return jdbcTypes[i];
        if (columnTypes != null)
            return ColumnType.toJdbcType(columnTypes[i]);
        return columnDataTypes != null && columnDataTypes[i] != null
                ? ColumnType.toJdbcType(columnDataTypes[i].typeCode) : java.sql.Types.VARCHAR;
    }
}
