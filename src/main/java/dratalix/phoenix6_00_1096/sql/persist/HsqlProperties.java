/*
 * Wraps a Properties object and stores every value as a string, so the int and boolean setters
 * write their text form and callers read it back as text.
 */
package dratalix.phoenix6_00_1096.sql.persist;

import java.util.Properties;

/**
 * Connection properties of an engine database.
 */
public class HsqlProperties {

    protected final Properties properties;

    public HsqlProperties() {
        this(new Properties());
    }

    public HsqlProperties(Properties properties) {
        // The given object is kept as is, so changes made here and through the caller's own
        // reference land in the same Properties.
        this.properties = properties;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public void setProperty(String key, int value) {
        properties.setProperty(key, Integer.toString(value));
    }

    public void setProperty(String key, boolean value) {
        properties.setProperty(key, Boolean.toString(value));
    }

    /** True when the property is "true", in any case. */
    public boolean isPropertyTrue(String key) {
        // A missing key yields null, which parses as false.
        return Boolean.parseBoolean(properties.getProperty(key));
    }

    public Properties getProperties() {
        return properties;
    }
}
