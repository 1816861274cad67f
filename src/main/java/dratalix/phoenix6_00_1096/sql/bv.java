package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.io.Adapter;
import dratalix.phoenix6_00_1096.sql.persist.HsqlProperties;

/**
 * The engine session under the names that the in-process client session uses.
 */
public class bv extends SessionContext {

    /** What the session supports; rI tells whether transaction settings reach the adapter. */
    public final Features xc = new Features();

    public final class Features {
        public final Flag rI = new Flag();
    }

    public final class Flag {
        /** A read-only session has no transactions, so its auto-commit stays with the engine. */
        public boolean n() {
            return !readOnly;
        }
    }

    bv(long id, SessionOptions database, Adapter adapter, HsqlProperties properties, TraceLogger2 log) {
        super(id, database, adapter, properties, log);
    }
}
