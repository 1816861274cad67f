package dratalix.phoenix6_00_1096.jdbc;

import java.sql.SQLException;
import java.sql.Types;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.BaseData;

/**
 * A number of the column's SQL type: Long for the integer types, Double for the approximate
 * ones. Text and booleans convert to that form.
 */
public class SqlTypedDataInstance extends BaseData {

    public SqlTypedDataInstance(BaseConnection context, int sqlType) {
        super(context, sqlType);
    }

    @Override
    protected Object convert(Object engineValue) throws SQLException {
        value = engineValue;
        switch (getSqlType()) {
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return getDouble();
            default:
                return getLong();
        }
    }
}
