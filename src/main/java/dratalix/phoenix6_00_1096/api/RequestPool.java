/*
 * Hands out shared Session objects to client contexts. The subclass hooks create and release the
 * sessions, and a use count on each session decides which one is reused. The first attach fixes
 * the pool size from the "wspoolsize" option and returns a bootstrap session that enters the map
 * only on the next attach. Later attaches reuse the least-used entry once the map holds poolSize
 * sessions, and otherwise create a new one. Each attach checks that the session's option string
 * matches the caller's, and detach calls release and lowers the count. Both methods synchronize on
 * the pool.
 */
package dratalix.phoenix6_00_1096.api;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import dratalix.phoenix6_00_1096.api.core.TraceLogger2;

/**
 * A pool of Sessions.
 */
public abstract class RequestPool {

    /**
     * Created by the first attach, so getEntries needs at least one attach to have happened.
     */
    private Map<Session, PoolEntry> sessions;
    private int poolSize = 1;
    private boolean initialized = false;
    /**
     * Returned by the first attach and put into sessions by the second attach.
     */
    private Session bootstrapSession = null;

    protected Session getBootstrapSession() {
        return bootstrapSession;
    }

    /**
     * Pairs a session with the number of contexts attached to it; attach picks the entry with the
     * lowest count.
     */
    protected class PoolEntry {
        private int useCount = 0;
        private Session session = null;

        public Session getSession() {
            return session;
        }
    }

    public Collection<PoolEntry> getEntries() {
        return sessions.values();
    }

    /**
     * Break a list of semi-colon separated name=value pairs into a map.
     *
     * @param config the options string
     * @return a HashMap containing the keys and their values.  The value is
     * the empty string for an entry without '='.
     */
    static HashMap<String, String> parseOptions(final String config) {
        final HashMap<String, String> result = new HashMap<String, String>();
        final String[] params = config.split(";");
        for (int i = 0; i < params.length; i++) {
            final String e = params[i];
            // Only the first '=' splits, so "a=b=c" gives key a and value "b=c"; an entry whose
            // '=' is at index 0, such as "=x", is stored whole as a key mapped to the empty
            // string.
            final int equalIx = e.indexOf('=');
            if (equalIx > 0) {
                result.put(e.substring(0, equalIx), e.substring(equalIx + 1));
            } else {
                result.put(e, "");
            }
        }
        return result;
    }

    /**
     * Compare two sets of semi-colon separated key=value options.
     *
     * @param opt1 the first options string
     * @param opt2 the second options string
     * @return the removed ('-'), changed ("->") and added ('+') options
     */
    static String diffOptions(final String opt1, final String opt2) {
        // Example: "a=1;b=2" against "a=3;c=4" yields "a=1 -> 3;" and "-b=2;" in map order, then
        // "+c=4;".
        final HashMap<String, String> m1 = parseOptions(opt1);
        final HashMap<String, String> m2 = parseOptions(opt2);
        final StringBuilder result = new StringBuilder(512);
        for (final String key : m1.keySet()) {
            final String v1 = m1.get(key);
            final String v2 = m2.get(key);
            if (v2 == null) {
                result.append('-' + key + '=' + v1 + ';');
            } else {
                // Removing matched keys leaves m2 holding only the added options for the second
                // loop.
                m2.remove(key);
                if (!v2.equals(v1)) {
                    result.append(key + '=' + v1 + " -> " + v2 + ';');
                }
            }
        }
        for (final String key : m2.keySet()) {
            final String v2 = m2.get(key);
            result.append('+' + key + '=' + v2 + ';');
        }
        return result.toString();
    }

    synchronized Session attach(final RestSession context) {
        final dratalix.phoenix6_00_1096.api.props.ConnectionProperties props = context.getConfigProperties();
        final TraceLogger2 logger = context.getLogger();
        final int requestedSize = props.getInteger("wspoolsize");

        // On the first call the requested size becomes the pool size for the life of this pool,
        // and the bootstrap session is returned with no map entry and no count.
        if (!initialized) {
            poolSize = requestedSize;
            sessions = new HashMap<Session, PoolEntry>(poolSize);
            bootstrapSession = createSession(context);
            initialized = true;
            if (logger.isLoggable(Level.FINE)) {
                logger.entry().
                        with("wsPoolSize", poolSize).
                        withFlag("bootstrapping", true).
                        with("session", bootstrapSession.getSessionId()).
                        log(Level.FINE, "PhoenixRequestPool.attach");
            }
            return bootstrapSession;
        } else {
            // A different size on a later call is reported as a warning and otherwise ignored.
            if (poolSize != requestedSize) {
                context.addWarning(ErrorFactory.createOptionWarning("wspoolsize", requestedSize, poolSize));
                if (logger.isLoggable(Level.CONFIG)) {
                    logger.entry().
                            message("Web Service Session pool already initialized. Ignoring wsPoolSize option.").
                            with("current-wsPoolSize", poolSize).
                            with("ignored-wsPoolSize", requestedSize).
                            log(Level.CONFIG, "PhoenixRequestPool.attach");
                }
            }
            PoolEntry res = null;
            // On the second attach the bootstrap session enters the map with count 1, and the
            // increment below raises it to 2, counting both the first caller and this one.
            final boolean reuseFirstSession = bootstrapSession != null && !sessions.containsKey(bootstrapSession);
            if (reuseFirstSession) {
                res = new PoolEntry();
                res.session = bootstrapSession;
                res.useCount = 1;
                sessions.put(res.session, res);
            } else if (sessions.size() == poolSize) {
                // Scan the list of sessions for the least used pool entry
                for (final PoolEntry m : sessions.values()) {
                    // Strict less-than keeps the first of several tied entries in HashMap
                    // iteration order.
                    if (res == null ||
                            m.useCount < res.useCount) {
                        res = m;
                    }
                }
            }

            // Reached when nothing was picked above, for example while the map holds fewer than
            // poolSize sessions.
            if (res == null) {
                // Couldn't find an old session to use. Put a new one in the
                // pool.
                res = new PoolEntry();
                res.session = createSession(context);
                sessions.put(res.session, res);
            }
            // Have session context. Verify it matches what's being requested.
            if (!res.session.getIdentifier().equals(props.toOptionString())) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.entry().
                            withText("leastFilled.request", res.session.getIdentifier()).
                            withText("sessionOptions", props.toOptionString()).
                            withText("diffs", diffOptions(res.session.getIdentifier(), props.toOptionString())).
                            log(Level.FINE, "PhoenixRequestPool.attach");
                }
                throw context.getExceptionFactory().createException(9561);
            }

            res.useCount++;
            if (logger.isLoggable(Level.FINE)) {
                logger.entry().
                        withFlag("reusingBootstrapSession", reuseFirstSession).
                        with("useCount", res.useCount).
                        with("request", res.session.getSessionId()).
                        log(Level.FINE, "PhoenixRequestPool.attach");
            }
            return res.session;
        }
    }

    synchronized void detach(final RestSession context) {
        final Session session = context.getDelegate();
        final TraceLogger2 logger = context.getLogger();
        if (session == null) {
            if (logger.isLoggable(Level.FINE)) {
                logger.entry().
                        withText("session", (String) null).
                        log(Level.FINE, "PhoenixRequestPool.detach");
            }
            return;
        }
        if (sessions.containsKey(session)) {
            final PoolEntry entry = sessions.get(session);
            release(context);
            // The clamp below keeps the count at zero or above when detach runs more often than
            // attach for a session.
            entry.useCount--;
            if (logger.isLoggable(Level.FINE)) {
                logger.entry().
                        with("newUseCount", entry.useCount).
                        with("session", session.getSessionId()).
                        log(Level.FINE, "PhoenixRequestPool.detach");
            }
            if (entry.useCount < 0) {
                entry.useCount = 0;
            }
        } else {
            if (logger.isLoggable(Level.FINE)) {
                logger.entry().
                        with("session", session.getSessionId()).
                        log(Level.FINE, "PhoenixRequestPool.detach");
            }
            release(context);
        }
    }

    /**
     * The Session constructor makes the new session the context's delegate, which detach later
     * reads.
     */
    protected abstract Session createSession(final RestSession context);

    protected abstract void release(final RestSession context);
}
