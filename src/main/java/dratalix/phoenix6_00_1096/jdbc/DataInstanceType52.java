package dratalix.phoenix6_00_1096.jdbc;

import java.sql.SQLException;
import java.sql.Types;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.BaseData;
import dratalix.phoenix6_00_1096.api.type.BinaryData;

/**
 * A boolean value. Numbers are true when not 0, the engine's one-byte binary booleans when their
 * byte is not 0, and text when it reads "true" or "1".
 */
public class DataInstanceType52 extends BaseData {

    public DataInstanceType52(BaseConnection context) {
        super(context, Types.BOOLEAN);
    }

    @Override
    protected Object convert(Object engineValue) throws SQLException {
        if (engineValue instanceof BinaryData) {
            byte[] b = ((BinaryData) engineValue).getBytes();
            return b.length > 0 && b[0] != 0;
        }
        value = engineValue;
        return getBoolean();
    }
}
