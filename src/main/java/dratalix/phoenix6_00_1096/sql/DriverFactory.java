package dratalix.phoenix6_00_1096.sql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.io.Adapter;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.sql.persist.HsqlProperties;

/**
 * Keeps the engine's databases (one per database path) and its sessions, and finds the session
 * that a connect created.
 */
public class DriverFactory {

    private static final List<SessionOptions> databases = new ArrayList<SessionOptions>();
    private static final Map<Long, SessionContext> sessions = new HashMap<Long, SessionContext>();
    private static long lastSessionId;

    /**
     * The database of the path, opened with the adapter's defaults on first use. Its adapter
     * catalogue is named after the cloudadapter property; loading the adapter's driver class
     * registers the adapter in a process that has not loaded it yet (a server).
     */
    static synchronized SessionOptions openDatabase(String name, HsqlProperties properties) {
        for (SessionOptions database : databases)
            if (database != null && database.name.equals(name))
                return database;
        String adapter = properties.getProperty("cloudadapter");
        MetaContext.loadDriverClass(adapter);
        MetaContext.findDriver(adapter).applyDefaults(properties);
        SessionOptions database = new SessionOptions(name, properties);
        database.metaContext = new MetaContext(adapter, adapter, name);
        databases.add(database);
        return database;
    }

    static synchronized int databaseId(SessionOptions database) {
        return databases.indexOf(database);
    }

    static synchronized EngineSession addSession(SessionOptions database, Adapter adapter,
            HsqlProperties properties, TraceLogger2 log) {
        EngineSession session = new EngineSession(++lastSessionId, database, adapter, properties, log);
        sessions.put(session.id, session);
        return session;
    }

    /**
     * A database opened with shutdown=true closes with its last session: its slot is emptied (the
     * ids of the others stay) and the next connect reads its schema map again.
     */
    static synchronized void removeSession(long id) {
        SessionContext closed = sessions.remove(id);
        if (closed == null || !closed.database.properties.isPropertyTrue("shutdown"))
            return;
        for (SessionContext session : sessions.values())
            if (session.database == closed.database)
                return;
        databases.set(databases.indexOf(closed.database), null);
    }

    /** The session that connect created in the given database. */
    public static synchronized SessionContext createSession(int databaseId, long sessionId) {
        SessionContext session = sessions.get(sessionId);
        if (session == null || databaseId(session.database) != databaseId)
            throw dratalix.phoenix6_00_1096.api.ErrorFactory.runtimeErrorWithArgs(5581,
                new Object[] { "session " + sessionId });
        return session;
    }
}
