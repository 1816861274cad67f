package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.io.Adapter;
import dratalix.phoenix6_00_1096.sql.persist.HsqlProperties;

/**
 * The engine session of one connection; {@link DriverFactory} builds one per connect.
 */
public class EngineSession extends SessionContext {

    /** What the session supports, such as whether transaction settings reach the adapter. */
    public final Features features = new Features();

    public final class Features {
        public final Flag transactionSettings = new Flag();
    }

    public final class Flag {
        /** A read-only session has no transactions, so its auto-commit stays with the engine. */
        public boolean isEnabled() {
            return !readOnly;
        }
    }

    EngineSession(long id, SessionOptions database, Adapter adapter, HsqlProperties properties, TraceLogger2 log) {
        super(id, database, adapter, properties, log);
    }
}
