/*
 * Builds a driver's property settings by layering resource bundles over a builder derived from one
 * shared default builder. It then turns a connection URL into ConnectionProperties through those
 * settings. The nested NoOpRule is a hook whose apply and reset both do nothing.
 */
package dratalix.phoenix6_00_1096.api.props;

import java.util.Map;
import java.util.ResourceBundle;

import dratalix.jdbc.base6_00_000569.BaseDriverPropertyInfos;
import dratalix.phoenix6_00_1096.api.AbstractApiDriver;

/**
 * The <code>BasePropertyDefinitions</code> object holds property settings built from
 * the given resource bundles.
 *
 */
public class BasePropertyDefinitions implements PropertyConstants {

    /**
     * The <code>NoOpRule</code> class provides a do-nothing hook.
     *
     */
    public static class NoOpRule implements PropertyHook {

        public static final NoOpRule INSTANCE = new NoOpRule();

        @Override
        public void apply(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {
        }

        @Override
        public void reset(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {
        }
    }

    /**
     * Shared by every instance and by every createSettings call as the base for new builders.
     */
    private final static QueryPropertiesBuilder DEFAULT_SETTINGS = new QueryPropertiesBuilder();

    /**
     * Field initializers run before the constructor body, so this builder already exists when the
     * bundles are applied.
     */
    private final QueryPropertiesBuilder settings = createSettings();

    protected BasePropertyDefinitions(String... bundles) {

        // Walks the bundle names from last to first and skips nulls. For example, ("a", null, "b")
        // sets bundle b first and bundle a last.
        for (int i = bundles.length - 1; i >= 0; i--)
            if (bundles[i] != null)
                settings.setResourceBundle(ResourceBundle.getBundle(bundles[i]));
    }

    public static QueryPropertiesBuilder createSettings() {

        // Each call returns a new builder constructed from DEFAULT_SETTINGS.
        return new QueryPropertiesBuilder(DEFAULT_SETTINGS);
    }

    public void setDriverPropertyInfos(BaseDriverPropertyInfos infos) {

        settings.applyPropertyInfos(infos);
    }

    public QueryPropertiesBuilder getSettings() {

        return settings;
    }

    public ConnectionProperties loadProperties(AbstractApiDriver driver, String url) {

        return settings.createProperties(driver, url, null);
    }

    public Map<String,String[]> getTabs() {

        // The base version returns null, so callers must handle a null map.
        return null;
    }
}
