package dratalix.phoenix6_00_1096.api.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;

/**
 * Cache of GET responses by URI, set up by the session options httpcachesize (bytes; 0 turns the
 * cache off), httpcachetimeout (seconds an entry is kept; 0 pins the cache, so it answers without
 * asking the service again) and httpcacheshare (one cache for all sessions of a driver URL).
 * Only API requests are stored: row streams are read once, and logins carry tokens.
 */
public class ResponseCache {

    private static final Map<String, ResponseCache> shared = new HashMap<String, ResponseCache>();

    private final long maxBytes;
    private final Integer timeout;
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(16, 0.75f, true);
    private long bytes;

    private static final class Entry {
        final ApiResponse response;
        final long stored;

        Entry(ApiResponse response, long stored) {
            this.response = response;
            this.stored = stored;
        }
    }

    ResponseCache(long maxBytes, Integer timeout) {
        this.maxBytes = maxBytes;
        this.timeout = timeout;
    }

    public static ResponseCache forSession(RestSession session) {
        ConnectionProperties options = session.getProperties();
        Long size = options.getLong("httpcachesize");
        Integer timeout = options.getInteger("httpcachetimeout");
        if (!options.isEnabled("httpcacheshare"))
            return new ResponseCache(size == null ? 0L : size.longValue(), timeout);
        synchronized (shared) {
            ResponseCache cache = shared.get(session.getDriver().getUrl());
            if (cache == null) {
                cache = new ResponseCache(size == null ? 0L : size.longValue(), timeout);
                shared.put(session.getDriver().getUrl(), cache);
            }
            return cache;
        }
    }

    public boolean isPinned() {
        return timeout != null && timeout.intValue() == 0;
    }

    /**
     * Returns the stored response of a GET request, or null; entries older than httpcachetimeout
     * are dropped.
     */
    public synchronized ApiResponse lookup(HttpRequestBase request) {
        Entry entry = maxBytes == 0 || !"GET".equals(request.getMethod()) ? null : entries.get(request.getURI().toString());
        if (entry == null)
            return null;
        if (timeout != null && timeout.intValue() > 0 && System.currentTimeMillis() - entry.stored > 1000L * timeout.intValue()) {
            remove(request.getURI().toString());
            return null;
        }
        return entry.response;
    }

    /**
     * Stores a 200 response of a GET request of type API, dropping the least recently used
     * entries beyond httpcachesize.
     */
    public synchronized void store(RequestType type, HttpRequestBase request, ApiResponse response) {
        if (maxBytes == 0 || response.getSize() > maxBytes || response.getStatusCode() != 200
                || !"GET".equals(request.getMethod()) || type != RequestType.API)
            return;
        String key = request.getURI().toString();
        remove(key);
        entries.put(key, new Entry(response, System.currentTimeMillis()));
        bytes += response.getSize();
        for (Iterator<Entry> it = entries.values().iterator(); bytes > maxBytes; ) {
            bytes -= it.next().response.getSize();
            it.remove();
        }
    }

    private void remove(String key) {
        Entry old = entries.remove(key);
        if (old != null)
            bytes -= old.response.getSize();
    }
}
