/*
 * Gets an OAuth2 bearer token with the client-credentials grant and attaches it to later requests.
 * computeToken posts the grant to tokenUrl with a Basic header built from the "clientid" and
 * "clientsecret" secrets, then keeps the "access_token" from the JSON reply. needsLogin stays true
 * until that succeeds, and addAuthHeader has no effect before computeToken has stored a token.
 * refreshToken simply repeats the whole exchange.
 */
package dratalix.phoenix6_00_1096.api.auth;

import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.ApiResponse;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.ResponseFormat;
import dratalix.phoenix6_00_1096.api.core.StringUtils;

public class ClientCredentialsAuth implements AuthScheme
{
    private final String tokenUrl;
    /**
     * Kept as a char array rather than a String; null means no usable token and drives needsLogin.
     */
    private char[] token;
    private final String name;

    public ClientCredentialsAuth(final String name, final String tokenUrl)
    {
        this.name=name;
        this.tokenUrl=tokenUrl;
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
        // Cleared first so that a failed call, or a reply without access_token, leaves the scheme
        // needing login instead of keeping a stale token.
        token=null;
        final String id=OAuth2Authentication.requireSecret(driver, "clientid", null);
        final String secret=OAuth2Authentication.requireSecret(driver, "clientsecret", null);
        final HttpPost method_p=new HttpPost(tokenUrl);
        // Id and secret are joined with a colon before encoding, e.g. "abc" and "xyz" become
        // "abc:xyz".
        method_p.setHeader("Authorization", StringUtils.encodeBasicAuth(id+':'+secret));
        byte[] content_p="grant_type=client_credentials".getBytes(StringUtils.CHARSET);
        method_p.setEntity(new ByteArrayEntity(content_p, StringUtils.DEFAULT_CONTENT_TYPE));

        // Sent as a LOGIN request, so addAuthHeader adds no bearer header to the token call
        // itself; the reply is read as JSON.
        final ApiResponse response_p=((RestSession)driver).executeRequestWithMode(method_p, RequestType.LOGIN, null, ResponseFormat.JSON, "authenticate");
        if(response_p.getJson()!=null&&response_p.getJson().has("access_token"))
        {
            token=response_p.getJson().get("access_token").asText().toCharArray();
        }
    }

    @Override
    public void refreshToken(AuthContext driver)
    {
        computeToken(driver);
    }

    @Override
    public void clearToken(AuthContext driver)
    {
        token=null;
    }

    @Override
    public boolean needsLogin()
    {
        return token==null;
    }

    @Override
    public void addAuthHeader(AuthContext driver, HttpRequestBase method, RequestType type)
    {
        // Login requests are skipped so the token endpoint only ever sees the Basic credentials.
        if(type!=RequestType.LOGIN)
        {
            if(token!=null)
            {
                method.setHeader("Authorization", "Bearer "+new String(token));
            }
        }
    }

    @Override
    public void handleResponse(HttpResponse response, RequestType type)
    {
    // nothing to do
    }
}
