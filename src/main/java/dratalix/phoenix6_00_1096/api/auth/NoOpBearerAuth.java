/*
 * Gives an OAuth2-typed scheme that never logs in and never changes requests. needsLogin is always
 * false, the token methods do nothing, and addAuthHeader adds no header. Callers can still read
 * the bearer header name and prefix from getHeaderName and getPrefix.
 */
package dratalix.phoenix6_00_1096.api.auth;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import dratalix.phoenix6_00_1096.api.core.RequestType;

public class NoOpBearerAuth implements AuthScheme
{
    private final String name;

    public NoOpBearerAuth(final String name)
    {
        this.name=name;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public AuthType getAuthType()
    {
        return AuthType.OAuth2;
    }

    @Override
    public String[] getRequiredParams()
    {
        return EMPTY;
    }

    @Override
    public boolean isPreemptive()
    {
        return false;
    }

    @Override
    public boolean requiresPassword()
    {
        return false;
    }

    @Override
    public void computeToken(AuthContext driver)
    {
    }

    @Override
    public void refreshToken(AuthContext driver)
    {
    }

    @Override
    public void clearToken(AuthContext driver)
    {
    }

    @Override
    public boolean needsLogin()
    {
        // Always false, so this scheme never causes a login to be triggered.
        return false;
    }

    @Override
    public void addAuthHeader(AuthContext driver, HttpRequestBase method, RequestType type)
    {
    }

    @Override
    public void handleResponse(HttpResponse response, RequestType type)
    {
    }

    public String getPrefix()
    {
        // Includes the trailing space so the token can be appended directly.
        return "Bearer ";
    }

    public String getHeaderName()
    {
        return "Authorization";
    }
}
