/*
 * Extends AuthScheme with building a login redirect URI and checking the response returned from
 * it.
 */
package dratalix.phoenix6_00_1096.api.auth;

import java.io.Reader;
import java.net.URI;

public interface RedirectAuth extends AuthScheme
{
    boolean checkResponse(URI uri_p, Reader stream_p, Credentials creds_p);

    URI buildRedirectUri(final AuthContext driver, String safeUri);
}
