package dratalix.phoenix6_00_1096.jdbc;

import java.sql.Types;

import dratalix.jdbc.base6_00_000569.BaseConnection;

/**
 * A long character value (LONGVARCHAR); its column also answers getClob.
 */
public class DataInstanceType58 extends DataInstanceType51 {

    public DataInstanceType58(BaseConnection context) {
        super(context, Types.LONGVARCHAR);
    }
}
