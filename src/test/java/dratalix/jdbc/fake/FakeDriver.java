package dratalix.jdbc.fake;

import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import dratalix.jdbc.base6_00_000569.BaseDriver;

/**
 * The test driver of key "Fake": URLs jdbc:dratalix:fake:..., connections of FakeImplConnection.
 */
public class FakeDriver extends BaseDriver {

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
