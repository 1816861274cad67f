package dratalix.phoenix6_00_1096.api.props;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.AbstractColumnMetadata;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.util6_00_000303.BoolUtil;

/**
 * The typed option values of one connection, built by {@link QueryPropertiesBuilder#build}. Values
 * are read and written by property name or alias, ignoring case; an enum value is held as the index
 * of its name, a secret as char[]. Setting a different value marks the options dirty and changed.
 */
public class ConnectionProperties implements ValueContext
{
    static String footprint = "$Revision$";

    private final QueryPropertiesBuilder definitions;
    private final AbstractApiDriver driver;
    private final Map<String, Object> values = new HashMap<String, Object>();
    private final Set<PropertySpec> given = new HashSet<PropertySpec>();
    private boolean dirty;
    private boolean changed;
    private boolean refreshRequested;

    ConnectionProperties(QueryPropertiesBuilder definitions, AbstractApiDriver driver)
    {
        this.definitions = definitions;
        this.driver = driver;
        for (PropertySpec spec : definitions.specs()) {
            if (spec.getDefaultValue() != null)
                values.put(spec.getName().toLowerCase(), spec.getDefaultValue());
        }
    }

    /**
     * Sets a value given in the option string; names that are not defined are ignored.
     */
    void put(String name, String text)
    {
        PropertySpec spec = definitions.findProperty(name);
        if (spec != null) {
            set(spec.getName(), text);
            given.add(spec);
        }
    }

    boolean isGiven(PropertySpec spec)
    {
        return given.contains(spec);
    }

    private String key(String name)
    {
        PropertySpec spec = definitions.findProperty(name);
        return (spec == null ? name : spec.getName()).toLowerCase();
    }

    @Override
    public AbstractApiDriver getDriver()
    {
        return driver;
    }

    @Override
    public Object protect(char[] chars)
    {
        return chars;
    }

    public QueryPropertiesBuilder getDefinitions()
    {
        return definitions;
    }

    /**
     * Stores the value converted to the property's type; null removes it.
     */
    public void set(String name, Object value)
    {
        PropertySpec spec = definitions.findProperty(name);
        Object converted = value == null || spec == null ? value : spec.getType().convert(definitions, spec.getName(), value, this);
        Object old = converted == null ? values.remove(key(name)) : values.put(key(name), converted);
        if (!Objects.deepEquals(old, converted)) {
            dirty = true;
            changed = true;
        }
    }

    public void delete(String name)
    {
        set(name, null);
    }

    public boolean has(String name)
    {
        return values.get(key(name)) != null;
    }

    public boolean isMissing(String name)
    {
        return !has(name);
    }

    public boolean isEmpty(String name)
    {
        String text = getString(name);
        return text == null || text.length() == 0;
    }

    /**
     * The value in text form: an enum gives the name at its index, a secret its characters.
     */
    public String getString(String name)
    {
        return toText(definitions, definitions.findProperty(name), values.get(key(name)));
    }

    public String getValue(String name)
    {
        return getString(name);
    }

    public char[] getChars(String name)
    {
        Object value = values.get(key(name));
        return value == null || value instanceof char[] ? (char[]) value : value.toString().toCharArray();
    }

    public Integer getInteger(String name)
    {
        Object value = values.get(key(name));
        return value == null ? null : value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
    }

    public Long getLong(String name)
    {
        Object value = values.get(key(name));
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    public Double getDouble(String name)
    {
        Object value = values.get(key(name));
        return value == null ? null : value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
    }

    public Boolean getBoolean(String name)
    {
        Object value = values.get(key(name));
        return value == null || value instanceof Boolean ? (Boolean) value : Boolean.valueOf(BoolUtil.isTrue(value.toString()));
    }

    /**
     * True only for a true value; a missing one is false.
     */
    public boolean isEnabled(String name)
    {
        return Boolean.TRUE.equals(getBoolean(name));
    }

    public boolean getBooleanValue(String name)
    {
        return isEnabled(name);
    }

    public boolean getBooleanProperty(String name)
    {
        return isEnabled(name);
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getMap(String name)
    {
        return (Map<String, String>) values.get(key(name));
    }

    /**
     * Every value in text form, secrets included, under the property names.
     */
    public Properties getProperties()
    {
        Properties props = new Properties();
        for (PropertySpec spec : definitions.specs()) {
            String text = getString(spec.getName());
            if (text != null)
                props.setProperty(spec.getName(), text);
        }
        return props;
    }

    /**
     * A digest of the persistent secret values, which stand for the user but are never written
     * out. With none of them set, the hash already held in "_userhash" is kept.
     */
    public String getUserHash()
    {
        StringBuilder sb = new StringBuilder();
        for (PropertySpec spec : definitions.specs()) {
            String text = spec.getType() == ValueType.SECRET && spec.isPersistent() ? getString(spec.getName()) : null;
            if (text != null && text.length() != 0)
                sb.append(spec.getName()).append('=').append(text).append(';');
        }
        return sb.length() == 0 ? getString(ConnectionProperties2.USER_HASH) : StringUtils.digest(sb.toString());
    }

    /**
     * The persistent options, secrets left out, as "name=value;" pairs in definition order: the
     * form they are stored in.
     */
    public String getOptionString()
    {
        return write(true, false);
    }

    /**
     * The persistent options with lower-case names in name order, for comparing two option sets.
     */
    public String getNormalizedString()
    {
        return write(true, true);
    }

    public String getComparableOptions()
    {
        return getNormalizedString();
    }

    /**
     * Every option that has a value, secrets left out.
     */
    public String toOptionString()
    {
        return write(false, false);
    }

    public String toOptionsString()
    {
        return toOptionString();
    }

    private String write(boolean persistentOnly, boolean normalized)
    {
        Map<String, String> options = normalized ? new TreeMap<String, String>() : new LinkedHashMap<String, String>();
        for (PropertySpec spec : definitions.specs()) {
            String text = spec.getType() == ValueType.SECRET || persistentOnly && !spec.isPersistent() ? null : getString(spec.getName());
            if (text != null && text.length() != 0)
                options.put(normalized ? spec.getName().toLowerCase() : spec.getName(), text);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> option : options.entrySet())
            appendOption(sb, option.getKey(), option.getValue());
        return sb.toString();
    }

    /**
     * The value of an option: a connection option of the response metadata takes precedence over
     * the property of the same name.
     */
    public String resolve(String name, AbstractColumnMetadata metadata)
    {
        if (metadata != null && metadata.hasOption(name)) {
            Object option = metadata.getOption(name);
            return option instanceof String[] ? String.join(",", (String[]) option) : (String) option;
        }
        return getString(name);
    }

    /**
     * The resolved values joined with ':', or null when one of them has none.
     */
    public String resolveAll(String[] names, AbstractColumnMetadata metadata)
    {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            String value = resolve(name, metadata);
            if (value == null)
                return null;
            sb.append(sb.length() == 0 ? "" : ":").append(value);
        }
        return sb.toString();
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    public void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    public boolean isRefreshRequested()
    {
        return refreshRequested;
    }

    public void setRefreshRequested(boolean refreshRequested)
    {
        this.refreshRequested = refreshRequested;
    }

    /**
     * The name of the authentication method that a raw AuthenticationMethod value stands for.
     */
    public static String defaultAuthMethod(String rawValue)
    {
        return rawValue;
    }

    /**
     * The text of a value scanned by ConnectionStringParser.
     */
    public static String toValueString(StringBuilder value)
    {
        return value.toString();
    }

    static String toText(QueryPropertiesBuilder definitions, PropertySpec spec, Object value)
    {
        if (value == null)
            return null;
        if (value instanceof char[])
            return new String((char[]) value);
        if (spec != null && spec.getType() == ValueType.ENUM && value instanceof Number)
            return definitions.getEnumValues(spec.getName())[((Number) value).intValue()];
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("(");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                sb.append(sb.length() == 1 ? "" : ";").append(entry.getKey()).append('=').append(entry.getValue());
            return sb.append(')').toString();
        }
        return value.toString();
    }

    /**
     * Appends "name=value;", the value in double quotes (inner quotes doubled) when it holds a
     * character that ConnectionStringParser would read otherwise.
     */
    static void appendOption(StringBuilder sb, String name, String value)
    {
        sb.append(name).append('=');
        if (value.matches("[^;=\"'(]*") && value.trim().equals(value))
            sb.append(value);
        else
            sb.append('"').append(value.replace("\"", "\"\"")).append('"');
        sb.append(';');
    }
}
