/*
 * Gives a driver its connection-property handling: each instance holds its own
 * QueryPropertiesBuilder, constructed from one shared static default and given the resource bundle
 * named by the constructor argument. Driver-info filling, connection-string building and property
 * lookup are all forwarded to that builder. Authentication selection reads the raw
 * authenticationMethod value from the builder and matches it against the schemes getAuthMethods
 * offers. The nested hooks are stateless singletons that edit the token and user-hash properties
 * when applied.
 */
package dratalix.phoenix6_00_1096.api.props;

import java.util.ResourceBundle;

import dratalix.jdbc.base6_00_000569.BaseConnectionProperties;
import dratalix.jdbc.base6_00_000569.BaseDriverPropertyInfos;
import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.auth.AuthScheme;
import dratalix.phoenix6_00_1096.api.auth.NoneScheme;
import dratalix.phoenix6_00_1096.api.core.StringUtils;

/**
 * Basic property provider backed by a {@link QueryPropertiesBuilder}.
 */
public abstract class BasePropertyProvider implements ConnectionProperties2
{
    /**
     * Shared template for every instance's builder; being static, it exists before any instance
     * field initializer calls createProperties.
     */
    private static final QueryPropertiesBuilder DEFAULT_PROPERTIES = new QueryPropertiesBuilder();

    /**
     * Initialized before the constructor body runs, so the bundle set in the constructor goes on
     * this instance's own builder object.
     */
    private final QueryPropertiesBuilder properties = createProperties();

    protected BasePropertyProvider(String resources)
    {
        // ResourceBundle.getBundle throws MissingResourceException when no bundle matches the
        // name, so construction fails in that case.
        properties.setResourceBundle(ResourceBundle.getBundle(resources));
    }

    public AuthScheme[] getAuthMethods()
    {
        // Only the None scheme by default, as a new array on each call; overriding this widens
        // what selectAuthMethod can match.
        return new AuthScheme[] {new NoneScheme() };
    }

    public static QueryPropertiesBuilder createProperties()
    {
        return new QueryPropertiesBuilder(DEFAULT_PROPERTIES);
    }

    public void fillDriverInfo(BaseDriverPropertyInfos baseDriverPropertyInfos)
    {
        properties.fillDriverInfo(baseDriverPropertyInfos);
    }

    public String toConnectionString(BaseConnectionProperties baseConnectionProperties, boolean b)
    {
        return properties.toConnectionString(baseConnectionProperties, b);
    }

    public QueryPropertiesBuilder getProperties()
    {
        return properties;
    }

    public boolean contains(String key)
    {
        // A key counts as present only while its raw value is non-null.
        return properties.getRawValue(key) != null;
    }

    public ConnectionProperties getProperty(AbstractApiDriver driver, String key)
    {
        return properties.getProperty(driver, key, null);
    }

    /**
     * Selects authentication method with specified name. If not found, uses
     * 'None' method. A blank, 'null' or 'auto' name selects the method derived
     * from the AuthenticationMethod connection property.
     *
     * @param methodName
     *         name of method
     *
     * @return {@link AuthScheme} as authentication method.
     */
    public AuthScheme selectAuthMethod(String methodName)
    {
        // With no authenticationMethod value, the requested name is ignored and None is returned.
        // Otherwise the name is matched case-insensitively; with the default scheme list, "auto"
        // succeeds only if defaultAuthMethod yields the name NoneScheme reports, else the fallback
        // below applies.
        if(contains("authenticationMethod")) {
            if (StringUtils.isBlank(methodName) || methodName.equalsIgnoreCase("null") || methodName.equalsIgnoreCase("auto")) {
                methodName = ConnectionProperties.defaultAuthMethod(getProperties().getRawValue("authenticationMethod"));
            }
            for (AuthScheme m : getAuthMethods()) {
                if (m.getName().equalsIgnoreCase(methodName)) {
                    return m;
                }
            }
        }
        return new NoneScheme();
    }

    public static class AccessTokenClearer implements PropertyHook
    {
        public static final AccessTokenClearer INSTANCE = new AccessTokenClearer();

        @Override
        public void apply(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props)
        {
            // clear access token if refresh token value is defined
            if (!StringUtils.isEmpty(props.getValue("refreshtoken"))) {
                // The access token is set to null under the upper-cased key rather than deleted.
                props.set("accesstoken".toUpperCase(), null);
            }
        }

        @Override
        public void reset(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {
        }

    }

    // Keeps the "_userhash" property in sync with the current user hash.
    public static class UserHashUpdater implements PropertyHook
    {
        public static final UserHashUpdater INSTANCE = new UserHashUpdater();

        @Override
        public void apply(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props)
        {
            // A blank or null hash removes the property, so no earlier hash is left behind after
            // apply.
            String userHash = props.getUserHash();
            if (!StringUtils.isBlank(userHash)) {
                props.set("_userhash", userHash); 
            }
            else {
                props.delete("_userhash");
            } 
        }

        @Override
        public void reset(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props)
        {
        }
    }
}
