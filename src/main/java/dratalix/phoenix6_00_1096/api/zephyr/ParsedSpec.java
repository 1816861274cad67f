package dratalix.phoenix6_00_1096.api.zephyr;

import java.util.Set;

import dratalix.phoenix6_00_1096.api.core.HttpMethod;

/**
 * Holds the component parts of a parsed endpoint specification.
 */
public class ParsedSpec {
    public HttpMethod method;
    public String uri;
    public String alias;
    public boolean identity;
    /**
     * Null when parsed without full features and the URI contains '{'; the shared empty set when
     * it contains none; otherwise every template name found.
     */
    public Set<String> templateNames;

    /**
     * Create a fully-specified ParsedSpec instance.
     *
     * @param method The HTTP Method of the endpoint
     * @param uri    The URI of the endpoint
     * @param alias  The alias of the endpoint's results
     * @param names  The names of the templates
     * @param withKey True if the specification was marked IDENTITY.
     */
    ParsedSpec(HttpMethod method, String uri, String alias, Set<String> names, boolean withKey) {
        this.method = method;
        this.uri = uri;
        this.alias = alias;
        templateNames = names;
        // withKey is stored as the identity flag.
        identity = withKey;
    }
}
