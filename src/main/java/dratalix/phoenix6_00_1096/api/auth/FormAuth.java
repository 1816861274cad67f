/*
 * Logs in by posting a URL-encoded form to a login URL and reading a token out of the JSON reply.
 * computeToken builds the form by looking up each name in formFields as a session option, and
 * finds the token at tokenField. On later non-login requests, addAuthHeader sets one header per
 * headerFields entry: the entry that tokenField ends with gets the token, and the others get their
 * session option values. isPreemptive and requiresPassword depend on whether the form fields
 * include "user" or "password".
 */
package dratalix.phoenix6_00_1096.api.auth;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.ApiResponse;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.StringUtils;

/**
 * Handle an authorization that is a form posted to the server that receives a token in return.
 */
public class FormAuth implements AuthScheme
{
    private final String name;
    private final String loginUrl;
    private final String[] formFields;
    private final String[] headerFields;
    private final boolean keyValueBody;
    private final String tokenField;
    private final String[] exposedNames;
    /**
     * Null means not yet worked out; the two flags are filled lazily from formFields, which never
     * changes, so caching them is stable.
     */
    private Boolean hasUserField=null;
    private Boolean hasPasswordField=null;
    private String token;

    public FormAuth(final String name, final String loginUrl, final String[] formFields, final String tokenField, final String[] headerFields, final boolean keyValueBody, final String[] exposedNames)
    {
        this.name=name;
        this.loginUrl=loginUrl;
        this.formFields=formFields;
        this.headerFields=headerFields;
        this.keyValueBody=keyValueBody;
        this.tokenField=tokenField;
        this.exposedNames=exposedNames;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public AuthType getAuthType()
    {
        return AuthType.Basic;
    }

    @Override
    public String[] getRequiredParams()
    {
        return exposedNames;
    }

    @Override
    public boolean isPreemptive()
    {
        if(hasUserField==null)
        {
            // Worked out on the first call only; later calls return the cached Boolean.
            hasUserField=AuthUtils.containsValue(getFormFields(), "user");
        }
        return hasUserField;
    }

    @Override
    public boolean requiresPassword()
    {
        if(hasPasswordField==null)
        {
            hasPasswordField=AuthUtils.containsValue(getFormFields(), "password");
        }
        return hasPasswordField;
    }

    @Override
    public void computeToken(AuthContext driver)
    {
        final RestSession session_p=(RestSession)driver;
        // loginUrl is resolved against the connection's config properties before posting.
        final HttpPost method=new HttpPost(AuthUtils.buildUri(driver.getConfigProperties(), loginUrl).uri);
        final List<NameValuePair> values_p=new ArrayList<>();
        // Each form field name is also the session option key, e.g. fields {"user","password"}
        // post user=<resolved user>&password=<resolved password>.
        for(String key:formFields)
        {
            final String value_p=session_p.resolveOption(key);
            values_p.add(new BasicNameValuePair(key, value_p));
        }
        method.setEntity(new UrlEncodedFormEntity(values_p, StringUtils.CHARSET));

        final ApiResponse response=session_p.executeRequest(method, RequestType.LOGIN, null, "Post:login");
        // The token is the text StringUtils finds at tokenField in the reply; when no text is
        // found, token stays null and needsLogin remains true.
        token=StringUtils.textValue(StringUtils.findNode(response.getJson(), tokenField), null);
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
        if(type!=RequestType.LOGIN)
        {
            if(token!=null)
            {
                if(!keyValueBody)
                {
                    throw new UnsupportedOperationException("NOT IMPLEMENTED - we need to read the entity and turn it back into a key=value map");
                }
                for(String key:headerFields)
                {
                    // Matching is by suffix, so a tokenField such as "data.sessionId" puts the
                    // token in the "sessionId" header.
                    if(tokenField.endsWith(key))
                    {
                        method.setHeader(key, token);
                    }
                    else
                    {
                        // Non-token headers are resolved from session options again on every
                        // request, so they follow any changed option value.
                        method.setHeader(key, ((RestSession)driver).resolveOption(key));
                    }
                }
            }
        }
    }

    @Override
    public void handleResponse(HttpResponse response, RequestType type)
    {
        // nothing to do
    }

    public String[] getFormFields()
    {
        return formFields;
    }
}
