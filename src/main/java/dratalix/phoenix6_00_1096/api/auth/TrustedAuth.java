/*
 * Gives a scheme with the fixed name "Trusted" that reports itself as preemptive and needing a
 * password. computeToken and refreshToken do nothing, and this class only ever sets token to null,
 * so as shown needsLogin returns true. In that state addAuthHeader adds no header. getPrefix and
 * getHeaderName report an empty prefix and "Authorization".
 */
package dratalix.phoenix6_00_1096.api.auth;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import dratalix.phoenix6_00_1096.api.core.RequestType;

public class TrustedAuth implements AuthScheme
{
    private String token;

    @Override
    public String getName()
    {
        return "Trusted";
    }

    @Override
    public AuthType getAuthType()
    {
        return AuthType.Trusted;
    }

    @Override
    public String[] getRequiredParams()
    {
        return EMPTY;
    }

    @Override
    public boolean isPreemptive()
    {
        return true;
    }

    @Override
    public boolean requiresPassword()
    {
        return true;
    }

    @Override
    public void computeToken(AuthContext driver)
    {
    }

    @Override
    public void refreshToken(AuthContext driver)
    {
        // Nothing to do
    }

    @Override
    public void clearToken(AuthContext driver)
    {
        token=null;
    }

    @Override
    public boolean needsLogin()
    {
        // True whenever token is null.
        return token==null;
    }

    @Override
    public void addAuthHeader(AuthContext driver, HttpRequestBase method, RequestType type)
    {
        if(type!=RequestType.LOGIN)
        {
            if(token!=null)
            {
                // The value is written bare, which matches the empty prefix from getPrefix.
                method.setHeader(getHeaderName(), token);
            }
        }
    }

    @Override
    public void handleResponse(HttpResponse response, RequestType type)
    {
    }

    public String getPrefix()
    {
        return "";
    }

    public String getHeaderName()
    {
        return "Authorization";
    }
}
