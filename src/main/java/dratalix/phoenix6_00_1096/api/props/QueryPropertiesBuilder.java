package dratalix.phoenix6_00_1096.api.props;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import dratalix.jdbc.base6_00_000569.BaseConnectionProperties;
import dratalix.jdbc.base6_00_000569.BaseDriverPropertyInfos;
import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.io.ConnectionStringParser;

/**
 * The registry of a driver's property definitions. The templates register every property with its
 * alias, flags, default and limits; {@link #build} turns a "key=value;..." option string into a
 * {@link ConnectionProperties} holding the typed values. Names and aliases match ignoring case.
 */
public class QueryPropertiesBuilder implements StringCombiner
{
    static String footprint = "$Revision$";

    private final Map<String, PropertySpec> specs = new LinkedHashMap<String, PropertySpec>();
    private final Map<String, PropertySpec> aliases = new LinkedHashMap<String, PropertySpec>();
    private final Map<String, String[]> enumValues = new LinkedHashMap<String, String[]>();
    private ResourceBundle bundle;

    public QueryPropertiesBuilder()
    {
    }

    /**
     * Starts with a copy of the definitions of the given builder.
     */
    public QueryPropertiesBuilder(QueryPropertiesBuilder parent)
    {
        specs.putAll(parent.specs);
        aliases.putAll(parent.aliases);
        enumValues.putAll(parent.enumValues);
        bundle = parent.bundle;
    }

    public void setResourceBundle(ResourceBundle bundle)
    {
        this.bundle = bundle;
    }

    /**
     * The label of a property: its text in the resource bundle, else the name itself.
     */
    @Override
    public String combine(String before, String parent)
    {
        return bundle != null && bundle.containsKey(before) ? bundle.getString(before) : before;
    }

    private void add(String name, String shortName, int flags, ValueType type, Object defaultValue, Object min, Object max, PropertyHook hook)
    {
        PropertySpec spec = new PropertySpec(name, shortName, flags, this, type, defaultValue, min, max, hook);
        specs.put(name.toLowerCase(), spec);
        if (spec.getShortName() != null)
            aliases.put(spec.getShortName().toLowerCase(), spec);
    }

    public void addBooleanProperty(String name, String shortName, int flags, Boolean defaultValue, PropertyHook hook)
    {
        add(name, shortName, flags, ValueType.BOOLEAN, defaultValue, null, null, hook);
    }

    public void addProperty(String name, String shortName, int flags, Boolean defaultValue, PropertyHook hook)
    {
        addBooleanProperty(name, shortName, flags, defaultValue, hook);
    }

    /**
     * An Integer default makes an integer property, anything else a string property whose length
     * lies within the bounds.
     */
    public void addBoundedProperty(String name, String shortName, int flags, Object defaultValue, int min, int max, PropertyHook hook)
    {
        if (defaultValue instanceof Integer)
            addIntegerProperty(name, shortName, flags, (Integer) defaultValue, min, max, hook);
        else
            addStringProperty(name, shortName, flags, (String) defaultValue, min, max, hook);
    }

    public void addChoiceProperty(String name, String shortName, int flags, String defaultValue, String[] values, PropertyHook hook)
    {
        addEnumProperty(name, shortName, flags, defaultValue, values, hook);
    }

    /**
     * An enum value is kept as the index of its name in values; so is the default.
     */
    public void addEnumProperty(String name, String shortName, int flags, String defaultValue, String[] values, PropertyHook hook)
    {
        enumValues.put(name.toLowerCase(), values);
        Object index = defaultValue == null ? null : ValueType.ENUM.convert(this, name, defaultValue, null);
        add(name, shortName, flags, ValueType.ENUM, index, null, null, hook);
    }

    public void addIntegerProperty(String name, String shortName, int flags, Integer defaultValue, int min, int max, PropertyHook hook)
    {
        add(name, shortName, flags, ValueType.INTEGER, defaultValue, Integer.valueOf(min), Integer.valueOf(max), hook);
    }

    public void addLongProperty(String name, String shortName, int flags, Long defaultValue, long min, long max, PropertyHook hook)
    {
        add(name, shortName, flags, ValueType.LONG, defaultValue, Long.valueOf(min), Long.valueOf(max), hook);
    }

    public void addMapProperty(String name, String shortName, int flags, Map<String, String> defaultValue, PropertyHook hook)
    {
        add(name, shortName, flags, ValueType.MAP, defaultValue, null, null, hook);
    }

    public void addSecretProperty(String name, String shortName, int flags, PropertyHook hook)
    {
        add(name, shortName, flags, ValueType.SECRET, null, null, null, hook);
    }

    public void addStringProperty(String name, String shortName, int flags, String defaultValue, int min, int max, PropertyHook hook)
    {
        add(name, shortName, flags, ValueType.STRING, defaultValue, Integer.valueOf(min), Integer.valueOf(max), hook);
    }

    /**
     * Finds a definition by name or alias, ignoring case; null when there is none.
     */
    public PropertySpec findProperty(String name)
    {
        String key = name.toLowerCase();
        PropertySpec spec = specs.get(key);
        return spec != null ? spec : aliases.get(key);
    }

    public PropertySpec getDefinition(String name)
    {
        return findProperty(name);
    }

    Collection<PropertySpec> specs()
    {
        return specs.values();
    }

    public String[] getEnumValues(String name)
    {
        PropertySpec spec = findProperty(name);
        return enumValues.get((spec == null ? name : spec.getName()).toLowerCase());
    }

    /**
     * The inclusive bounds of a number, or of the length of a string.
     */
    public long[] getRange(String name)
    {
        PropertySpec spec = findProperty(name);
        if (spec == null || spec.getMinValue() == null)
            return new long[] {Long.MIN_VALUE, Long.MAX_VALUE};
        return new long[] {((Number) spec.getMinValue()).longValue(), ((Number) spec.getMaxValue()).longValue()};
    }

    /**
     * The default of a property in text form (an enum gives the name of its default value); null
     * when the property is unknown or has no default.
     */
    public String getRawValue(String name)
    {
        PropertySpec spec = findProperty(name);
        return spec == null ? null : ConnectionProperties.toText(this, spec, spec.getDefaultValue());
    }

    /**
     * Parses the option string and the extra properties (either may be null) into typed values over
     * the defaults. Then each property's hook adjusts it, and the hooks of the given properties
     * check them.
     */
    public ConnectionProperties build(AbstractApiDriver driver, String options, Properties extra)
    {
        ConnectionProperties props = new ConnectionProperties(this, driver);
        if (options != null) {
            ConnectionStringParser parser = new ConnectionStringParser(options, new ErrorFactory(null, ErrorFactory.getLogger()), true);
            for (int position = parser.getStartPosition(); position < parser.getLength(); ) {
                position += parser.scanPair(position);
                if (parser.getKey().length() != 0)
                    props.put(parser.getKey(), parser.getValue());
            }
        }
        if (extra != null) {
            for (String key : extra.stringPropertyNames())
                props.put(key, extra.getProperty(key));
        }
        for (PropertySpec spec : specs.values()) {
            if (spec.getHandler() != null)
                spec.getHandler().apply(driver, spec, props);
        }
        for (PropertySpec spec : specs.values()) {
            if (spec.getHandler() != null && props.isGiven(spec))
                spec.getHandler().reset(driver, spec, props);
        }
        props.setDirty(false);
        props.setChanged(false);
        return props;
    }

    public ConnectionProperties createProperties(AbstractApiDriver driver, String options, Properties extra)
    {
        return build(driver, options, extra);
    }

    public ConnectionProperties getProperty(AbstractApiDriver driver, String options, Properties extra)
    {
        return build(driver, options, extra);
    }

    /**
     * Describes every property: its default, whether it is mandatory and its choices.
     */
    public void fillDriverInfo(BaseDriverPropertyInfos infos)
    {
        for (PropertySpec spec : specs.values()) {
            String value = spec.getType() == ValueType.SECRET ? null : getRawValue(spec.getName());
            infos.add(spec.getName(), value, spec.getLabel(), spec.isMandatory(),
                    spec.getType() == ValueType.ENUM ? getEnumValues(spec.getName()) : null);
        }
    }

    public void applyPropertyInfos(BaseDriverPropertyInfos infos)
    {
        fillDriverInfo(infos);
    }

    /**
     * Writes the connection properties that this builder defines (looked up by name, then alias)
     * as "name=value;" pairs. With hideSecrets, secret values are left out.
     */
    public String toConnectionString(BaseConnectionProperties props, boolean hideSecrets)
    {
        StringBuilder sb = new StringBuilder();
        for (PropertySpec spec : specs.values()) {
            String value = props.get(spec.getName());
            if (value == null && spec.getShortName() != null)
                value = props.get(spec.getShortName());
            if (value != null && value.length() != 0 && !(hideSecrets && spec.getType() == ValueType.SECRET))
                ConnectionProperties.appendOption(sb, spec.getName(), value);
        }
        return sb.toString();
    }
}
