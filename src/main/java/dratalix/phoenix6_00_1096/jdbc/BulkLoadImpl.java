package dratalix.phoenix6_00_1096.jdbc;

import dratalix.jdbc.base6_00_000569.BaseImplBulkLoad;

/**
 * The bulk load side of a cloud connection.
 */
public class BulkLoadImpl extends BaseImplBulkLoad {

    public BulkLoadImpl(CloudConnectionBase connection) {
        super(connection);
    }
}
