/*
 * Fills OAuth2 client settings into connection properties when authenticationMethod is
 * OAuth2Embedded. apply picks a configuration through resolveAuthConfig, which uses the loader
 * tied to the driver URL. It then copies the configuration's client id, secret, URIs and scope
 * into props through setOAuth2Properties. Reset does nothing.
 */
package dratalix.phoenix6_00_1096.api.props;

import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.auth.OAuthConfig;
import dratalix.phoenix6_00_1096.api.auth.OAuthConfigLoader;
import dratalix.phoenix6_00_1096.api.core.StringUtils;

public class OAuth2Rule implements PropertyHook {

    public static final OAuth2Rule INSTANCE = new OAuth2Rule();

    @Override
    public void apply(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {

        String method = props.getString("authenticationMethod");
        // The constant is the receiver, so a null method compares false and props is left
        // unchanged.
        if ("OAuth2Embedded".equalsIgnoreCase(method))
            setOAuth2Properties(resolveAuthConfig(driver, props), props);
    }

    public void setOAuth2Properties(OAuthConfig config, ConnectionProperties props) {

        // A null config, for example when the resolver property has no value, leaves props
        // unchanged.
        if (config == null)
            return;
        // These four are copied without empty checks, unlike scope.
        props.set("clientid", config.getClientId());
        props.set("clientsecret", config.getClientSecret());
        props.set("authuri", config.getAuthUri());
        props.set("tokenuri", config.getTokenUri());

        String scope = config.getScope();
        // Scope is written only when non-empty, so otherwise any existing scope value is kept.
        if (!StringUtils.isEmpty(scope))
            props.set("scope", scope);
    }

    public OAuthConfig resolveAuthConfig(AbstractApiDriver driver, ConnectionProperties props) {

        OAuthConfigLoader loader = OAuthConfigLoader.getInstance(driver.getUrl());

        String resolverProperty = loader.getAppResolver();
        // With no resolver property named, the config registered under "default" is used.
        if (StringUtils.isEmpty(resolverProperty)) // no resolver specified
            return loader.getConfig("default");

        // Otherwise the resolver names another property whose value is the config key. For
        // example, resolver "app" with app=sales looks up config "sales".
        String resolverValue = props.getString(resolverProperty);
        if (StringUtils.isEmpty(resolverValue))
            return null;

        OAuthConfig config = loader.getConfig(resolverValue);
        return config;
    }

    @Override
    public void reset(AbstractApiDriver driver, PropertySpec spec, ConnectionProperties props) {
    }
}
