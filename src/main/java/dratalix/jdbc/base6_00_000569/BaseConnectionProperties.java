package dratalix.jdbc.base6_00_000569;

import java.util.Properties;

/**
 * The properties of one connection. Keys are case-insensitive: they are stored upper-cased and
 * every lookup upper-cases its key, so "fetchsize", "FetchSize" and "FETCHSIZE" are one entry.
 */
public class BaseConnectionProperties extends Properties {

    private static final long serialVersionUID = 1L;

    private static Object key(Object key) {
        return (key instanceof String) ? ((String) key).toUpperCase() : key;
    }

    @Override
    public synchronized Object put(Object key, Object value) {
        return super.put(key(key), value);
    }

    @Override
    public synchronized Object get(Object key) {
        return super.get(key(key));
    }

    @Override
    public synchronized Object remove(Object key) {
        return super.remove(key(key));
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        return super.containsKey(key(key));
    }

    @Override
    public String getProperty(String key) {
        return super.getProperty((String) key(key));
    }

    /**
     * The value as a string, or null when the key is absent.
     */
    public String get(String key) {
        Object value = get((Object) key);
        return value == null ? null : value.toString();
    }

    /**
     * True only for "true" in any case; an absent key is false.
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(get(key));
    }

    public char[] getUser() {
        String user = get("user");
        return user == null ? null : user.toCharArray();
    }

    public char[] getUserChars() {
        return getUser();
    }

    public char[] getPassword() {
        String password = get("password");
        return password == null ? null : password.toCharArray();
    }
}
