package dratalix.jdbc.fake;

import dratalix.jdbc.base6_00_000569.BaseDriverPropertyInfos;
import dratalix.jdbc.base6_00_000569.BaseImplStatement;
import dratalix.phoenix6_00_1096.jdbc.CloudConnectionBase;

/**
 * The impl connection of the test driver key "Fake": two defaults, an open that only takes the
 * client time zone, so no engine session is started, and canned statements.
 */
public class FakeImplConnection extends CloudConnectionBase {

    @Override
    public void open() {
        String tz = connectionProperties.get("clientTimezone");
        if (tz != null) {
            setTimeZone(tz);
        }
    }

    @Override
    protected BaseImplStatement createImplStatement(int type, int concurrency) {
        return new CannedStatement();
    }

    @Override
    protected void getImplPropertyInfo(BaseDriverPropertyInfos results) {
        results.add("fetchsize", "100", "rows per fetch", false, null);
        results.add("transactionmode", "NoTransactions", "transactions", false,
                new String[]{"NoTransactions", "Ignore"});
    }

    @Override
    public String getProductName() {
        return "Fake";
    }

    @Override
    public String getDriverName2() {
        return "Fake";
    }

    @Override
    public String getStateString(int code) {
        return "HY000";
    }

    @Override
    public String getTypeName(int typeId) {
        return "TYPE" + typeId;
    }

    @Override
    public boolean requiresUserId() {
        return false;
    }
}
