/*
 * Holds the metadata of one result column or statement parameter, fixed at construction, for
 * result set and parameter metadata to read back.
 */
package dratalix.jdbc.base6_00_000569;

import java.sql.ResultSetMetaData;

/**
 * Describes one column of a result or one statement parameter.
 */
public class BaseColumnInfo {

    private final String name;
    private final int sqlType;
    private final String typeName;
    private final int precision;
    private final int scale;
    private final int nullable;

    /** The data instance kind that createDataInstance builds for this column. */
    final int dataType;

    public BaseColumnInfo(String name, int sqlType, String typeName, int precision, int scale,
            boolean nullable, int dataType) {
        this.name = name;
        this.sqlType = sqlType;
        this.typeName = typeName;
        this.precision = precision;
        this.scale = scale;
        // The boolean maps to the ResultSetMetaData constants, so getNullable returns
        // columnNullable or columnNoNulls and never columnNullableUnknown.
        this.nullable = nullable ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public int getNullable() {
        return nullable;
    }
}
