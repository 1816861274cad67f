package dratalix.phoenix6_00_1096.jdbc;

import java.sql.Types;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.BaseData;

/**
 * A value of another kind (records, arrays, JSON): getObject gives the engine's value and
 * getString its text.
 */
public class DataInstanceType61 extends BaseData {

    public DataInstanceType61(BaseConnection context) {
        super(context, Types.OTHER);
    }
}
