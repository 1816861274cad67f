/*
 * Holds one backend session that client contexts can share. It records the creating context's
 * driver, logger, authenticator and option string, and registers itself as that context's
 * delegate. A class-wide counter, advanced under a class lock, gives each session its id. The
 * remaining methods keep plain counters for uses, bytes, opens, active and pending operations that
 * callers raise, lower or overwrite. The select, insert, update and delete hooks return null
 * unless overridden.
 */
package dratalix.phoenix6_00_1096.api;

import dratalix.phoenix6_00_1096.api.core.RandomUtil;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.io.ResultCursor2;

/**
 * A Session is instantiated by a RequestPool and attached to RestSession (client context) objects.
 * Constructing a Session makes it the delegate of the given RestSession.
 */
public abstract class Session implements ResultCursor2 {
    private final AbstractApiDriver registry;
    protected final TraceLogger2 logger;

    /**
     * RequestPool.attach compares this string with each later context's options before sharing the
     * session.
     */
    private final String identifier;
    private final dratalix.phoenix6_00_1096.api.auth.AuthScheme auth;
    /**
     * Shared by all sessions; seeded from RandomUtil.nextLong and only advanced inside the
     * synchronized block of the constructor.
     */
    private static long sessionCounter = RandomUtil.nextLong();
    private final long sessionId;

    private int useCount = 0;
    private long bytesCount = 0L;
    private int openCount = 0;
    private int activeCount = 0;
    private int pendingCount = 0;

    public Session(final RestSession context) {		
		logger = context.getLogger();
        registry = context.getDriver();
        identifier = context.getConfigProperties().toOptionString();
        auth = context.getAuthenticator();

        // RequestPool.detach finds this session again through the context's delegate.
        context.delegate = this;

        // The lock is the class object, so it orders increments among all sessions.
        synchronized (Session.class) {
            this.sessionId = ++sessionCounter;
        }
    }

    public abstract void attachContext(final RestSession context);

    public abstract void detachContext(final RestSession connection);

    public SessionMarker select(RestSession context, Marker2 original) {
        // do nothing by default
        return null;
    }

    public SessionMarker insert(RestSession context, Marker2 m) {
        // do nothing by default
        return null;
    }

    public SessionMarker update(RestSession context, Marker2 m) {
        // do nothing by default
        return null;
    }

    public SessionMarker delete(RestSession context, Marker2 m) {
        // do nothing by default
        return null;
    }

    public AbstractApiDriver getRegistry() {
        return registry;
    }

    public TraceLogger2 getLogger() {
        return logger;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    private long lastAccessTime;

    /**
     * Stores and returns the current time in milliseconds; getLastAccessTime returns 0 until the
     * first call.
     */
    final long touch() {
        lastAccessTime = System.currentTimeMillis();
        return lastAccessTime;
    }

    final long getLastAccessTime() {
        return lastAccessTime;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    @Override
    public int getCount() {
        return useCount;
    }

    @Override
    public void setReady(boolean ready) {
        // Each call adds one to the use count; the flag is not read.
        useCount++;
    }

    @Override
    public void setLimit(int limit) {
        useCount = limit;
    }

    @Override
    public int getLimit() {
        // Throws on every call, as getOffset does.
        throw new UnsupportedOperationException("\"Total\" methods only applicable at Session level");
    }

    @Override
    public int getOffset() {
        throw new UnsupportedOperationException("\"Total\" methods only applicable at Session level");
    }

    @Override
    public long getByteCount() {
        return bytesCount;
    }

    @Override
    public void setOffset(int offset) {
        // Adds to the byte total, while setByteCount replaces it.
        bytesCount += offset;
    }

    @Override
    public void setByteCount(long byteCount) {
        bytesCount = byteCount;
    }

    @Override
    public int getState() {
        return openCount;
    }

    @Override
    public void advance() {
        openCount++;
    }

    @Override
    public void rewind() {
        openCount--;
    }

    @Override
    public void setBlockSize(int blockSize) {
        openCount = blockSize;
    }

    @Override
    public int getBlockSize() {
        return activeCount;
    }

    @Override
    public void reset() {
        activeCount++;
    }

    @Override
    public void close2() {
        activeCount--;
    }

    @Override
    public void setPriority(int priority) {
        activeCount = priority;
    }

    @Override
    public int getPriority() {
        return pendingCount;
    }

    @Override
    public void open2() {
        pendingCount++;
    }

    @Override
    public void flush() {
        pendingCount--;
    }

    @Override
    public void setTimeout(int timeout) {
        pendingCount = timeout;
    }

    public dratalix.phoenix6_00_1096.api.auth.AuthScheme getAuth() {
        return auth;
    }
}
