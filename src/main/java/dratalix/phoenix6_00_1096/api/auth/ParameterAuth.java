/*
 * Passes a token as a query parameter on each request URI. computeToken builds the token from the
 * session options named by sourceKeys. addAuthHeader chooses the parameter name and, for non-login
 * requests that have a token, rewrites the request URI with that parameter set to the token.
 * needsLogin is true until computeToken yields a non-null value.
 */
package dratalix.phoenix6_00_1096.api.auth;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import dratalix.phoenix6_00_1096.api.AbstractColumnMetadata;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.ParameterizedUri;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.metadata.JoinMetadata;

public class ParameterAuth implements AuthScheme
{
    private final String name;
    private final String paramName;
    private final String[] sourceKeys;
    private final String[] exposedNames;
    private String token=null;

    public ParameterAuth(final String name, final String paramName, final String[] sourceKeys, final String[] exposedNames)
    {
        this.name=name;
        this.paramName=paramName;
        this.sourceKeys=sourceKeys;
        this.exposedNames=exposedNames;
    }

    @Override
    public AuthType getAuthType()
    {
        return AuthType.Parameter;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String[] getRequiredParams()
    {
        return exposedNames;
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
        final RestSession session_p=(RestSession)driver;
        // A null result keeps needsLogin true.
        token=session_p.resolveOptions(sourceKeys);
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
        // The parameter name is taken from the constructor argument first, then from the
        // "authparam" option of the current join's column metadata, and finally from the
        // "authparam" config property.
        String paramName_p=paramName;
        if(paramName_p==null)
        {
            final JoinMetadata join_p=((RestSession)driver).getJoinMetadata();
            // With no join metadata, or a null column, this level yields null and the config
            // property is used instead.
            AbstractColumnMetadata col_p=(join_p==null)?null:(AbstractColumnMetadata)join_p.getMetadata();
            paramName_p=(col_p==null)?null:(String)col_p.getOption("authparam");
        }
        if(paramName_p==null)
        {
            paramName_p=driver.getConfigProperties().getString("authparam");
        }
        // File URIs, login requests and an empty parameter name are all left untouched, as are
        // requests made before a token exists.
        if(type!=RequestType.LOGIN&&token!=null&&!method.getURI().getScheme().equals("file")&&!StringUtils.isNullOrEmpty(paramName_p))
        {
            // The URI is parsed into parameters, the token is set under paramName_p, and the
            // result is rebuilt into a new URI, e.g. "...?q=1" with name "key" gains key=<token>.
            final ParameterizedUri uri_p=new ParameterizedUri(method.getURI());
            try
            {
                uri_p.setParameter(paramName_p, token);
                method.setURI(new URI(uri_p.toString()));
            }
            catch(URISyntaxException ex)
            {
                // A URI that cannot be rebuilt is rethrown through ErrorFactory.wrap.
                throw ErrorFactory.wrap(ex);
            }
        }
    }

    @Override
    public void handleResponse(HttpResponse response, RequestType type)
    {
        // nothing to do
    }
}
