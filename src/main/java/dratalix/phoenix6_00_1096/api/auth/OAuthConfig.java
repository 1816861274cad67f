/*
 * Holds one OAuth client entry read from a JSON node, with defaults for missing keys.
 */
package dratalix.phoenix6_00_1096.api.auth;

import com.fasterxml.jackson.databind.JsonNode;

public class OAuthConfig
{
    private final String name;
    private final char[] clientId;
    private final char[] clientSecret;
    private final String authUri;
    private final String tokenUri;
    private final String scope;

    OAuthConfig(final JsonNode oauth_p)
    {
        // A missing name becomes "default", which is also the key the loader files the entry
        // under.
        name=oauth_p.path("name").asText("default");
        // Missing credentials become empty char arrays, never null.
        clientId=oauth_p.path("client_id").asText("").toCharArray();
        clientSecret=oauth_p.path("client_secret").asText("").toCharArray();
        // Absent URIs and scope become empty strings, so getters never return null.
        authUri=oauth_p.has("authuri")?oauth_p.get("authuri").asText(""):"";
        tokenUri=oauth_p.has("tokenuri")?oauth_p.get("tokenuri").asText(""):"";
        scope=oauth_p.has("scope")?oauth_p.get("scope").asText(""):"";
    }

    public String getName()
    {
        return name;
    }

    public char[] getClientId()
    {
        return clientId;
    }

    public char[] getClientSecret()
    {
        return clientSecret;
    }

    public String getAuthUri()
    {
        return authUri;
    }

    public String getTokenUri()
    {
        return tokenUri;
    }

    public String getScope()
    {
        return scope;
    }
}
