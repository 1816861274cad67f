package dratalix.phoenix6_00_1096.api.core;

/**
 * HTTP verbs of endpoint specifications.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    PATCH,
    DELETE;

    /**
     * Returns the method whose name starts the URI followed by ':' or ' ', as in "POST:https://...",
     * or null when the URI has no method prefix.
     */
    public static HttpMethod fromPrefix(String uri) {
        for (HttpMethod method : values()) {
            int len = method.name().length();
            if (uri.length() > len && uri.startsWith(method.name())
                    && (uri.charAt(len) == ':' || uri.charAt(len) == ' '))
                return method;
        }
        return null;
    }
}
