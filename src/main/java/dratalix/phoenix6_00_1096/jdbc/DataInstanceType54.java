/*
 * Converts an engine value to the bytes of a VARBINARY column.
 */
package dratalix.phoenix6_00_1096.jdbc;

import java.sql.SQLException;
import java.sql.Types;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.BaseData;
import dratalix.phoenix6_00_1096.api.type.BinaryData;

/**
 * A binary value, kept as bytes.
 */
public class DataInstanceType54 extends BaseData {

    public DataInstanceType54(BaseConnection context) {
        super(context, Types.VARBINARY);
    }

    @Override
    protected Object convert(Object engineValue) throws SQLException {
        if (engineValue instanceof BinaryData) {
            return ((BinaryData) engineValue).getBytes();
        }
        // Any other value is stored in the inherited field, so that getBytes converts it by the
        // base rules.
        value = engineValue;
        return getBytes();
    }
}
