/*
 * Builds the refresh-token request of the driver's first registered authentication method from
 * connection options and inspects the resulting HttpPost: endpoint, content type, form fields and
 * Authorization header. refresh parses an option string into ConnectionProperties, exposes them
 * through a lambda AuthContext and passes the fixed refresh token rt-1, while form decodes the
 * url-encoded entity into an ordered map. The default credential mode puts the client id and
 * secret in both the header and the form, and the Basic and URL modes each use just one of them.
 */
package dratalix.jdbc.googlebigquery.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.jupiter.api.Test;

import dratalix.phoenix6_00_1096.api.auth.AuthContext;
import dratalix.phoenix6_00_1096.api.auth.OAuth2Authentication;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;

/**
 * The refresh-token request of the OAuth2 scheme this driver registers, for the client credential
 * modes.
 */
class GoogleBigQueryOAuth2Test {

    private static HttpPost refresh(String options) {
        // Options use the semicolon-separated key=value syntax of the connection URL.
        ConnectionProperties props = GoogleBigQuerySessionTemplate.defaultInstance.getProperties().build(null, options, null);
        AuthContext context = () -> props;
        // Takes index 0 of getAuthMethods and casts it, so the test depends on the OAuth2 method
        // being registered first.
        OAuth2Authentication oauth2 = (OAuth2Authentication) GoogleBigQuerySessionTemplate.defaultInstance.getAuthMethods()[0];
        return oauth2.buildRefreshRequest(context, "rt-1".toCharArray());
    }

    private static Map<String, String> form(HttpPost post) throws Exception {
        Map<String, String> form = new LinkedHashMap<String, String>();
        // A repeated field name keeps its last value, and LinkedHashMap preserves the form order.
        for (NameValuePair p : URLEncodedUtils.parse(post.getEntity()))
            form.put(p.getName(), p.getValue());
        return form;
    }

    @Test
    void refreshRequestCarriesTheFormAndClientCredentials() throws Exception {
        HttpPost post = refresh("clientid=cid;clientsecret=sec;redirecturi=http://localhost:8080/cb");
        assertEquals("https://accounts.google.com/o/oauth2/token", post.getURI().toString());
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", post.getEntity().getContentType().getValue());
        Map<String, String> form = form(post);
        assertEquals("refresh_token", form.get("grant_type"));
        assertEquals("rt-1", form.get("refresh_token"));
        assertEquals("http://localhost:8080/cb", form.get("redirect_uri"));
        assertEquals("cid", form.get("client_id"));
        assertEquals("sec", form.get("client_secret"));
        // the consent-URL parameters stay out of the form
        assertFalse(form.containsKey("access_type") || form.containsKey("approval_prompt"));
        // HTTP Basic authentication sends base64 of id:secret after "Basic "; decoding the part
        // after the last space must give cid:sec.
        String auth = post.getFirstHeader("Authorization").getValue();
        assertTrue(auth.startsWith("Basic "));
        assertEquals("cid:sec", new String(Base64.getDecoder().decode(auth.substring(auth.lastIndexOf(' ') + 1)),
            StandardCharsets.UTF_8));

        // BASIC sends the credentials in the header only, URL in the form only
        Map<String, String> basic = form(refresh("clientid=cid;clientsecret=sec;redirecturi=http://x/cb;clientcredentialsmode=Basic"));
        assertFalse(basic.containsKey("client_id") || basic.containsKey("client_secret"));
        // No clientsecret option is given in URL mode, and none appears in the form.
        HttpPost url = refresh("clientid=cid;redirecturi=http://x/cb;clientcredentialsmode=URL");
        assertNull(url.getFirstHeader("Authorization"));
        assertEquals("cid", form(url).get("client_id"));
        assertFalse(form(url).containsKey("client_secret"));
    }
}
