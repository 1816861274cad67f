/*
 * Builds a Digest-style Authorization header from a server challenge. On a 401 response to a LOGIN
 * request, handleResponse parses the WWW-Authenticate header into realm, nonce, qop, algorithm and
 * opaque, and creates a client nonce. Later addAuthHeader calls hash the configured user and
 * password together with that state. No header is added until a challenge has set the realm, and
 * clearToken wipes the state so the next challenge is accepted.
 */
package dratalix.phoenix6_00_1096.api.auth;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;

public class DigestScheme implements AuthScheme
{
	
	private final String name;
	private final String prefix;
	private final String header;

	private String realm;
	private String nonce;
	private String clientNonce;
	private String qop;
	private String algorithm;
	private String opaque;
	/**
	 * Incremented each time a header is built with qop auth or auth-int; clearToken and each new
	 * challenge reset it to zero.
	 */
	private int nonceCount;

	public DigestScheme(String _name, String _prefix, String _header) {
		name = _name;
		prefix = _prefix;
		header = _header;
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.Digest;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String[] getRequiredParams() {
		return DEFAULT_NAMES;
	}

	@Override
	public boolean isPreemptive() {
		return true;
	}

	@Override
	public boolean requiresPassword() {
		return true;
	}

	@Override
	public void computeToken(AuthContext ac) {
	}

	@Override
	public void refreshToken(AuthContext ac) {
		computeToken(ac);
	}

	@Override
	public void clearToken(AuthContext ac) {
        realm = null;
        algorithm = null;
        qop = null;
        nonce = null;
        clientNonce = null;
        opaque = null;
        nonceCount = 0;
	}

	@Override
	public boolean needsLogin() {
		return false;
	}

	@Override
	public void addAuthHeader(AuthContext ac, HttpRequestBase hrb, RequestType rt) {
		// LOGIN requests go out without a header so the server can send its challenge; a null
		// realm means no challenge has been parsed yet.
		if ((rt == RequestType.LOGIN) || (realm == null))
			return;

		ConnectionProperties cp = ((RestSession)ac).getConfigProperties();

		StringBuilder sb = new StringBuilder();
		String user = cp.getString("user");
		String uri = hrb.getURI().toASCIIString();

		sb.append(user).append(':').append(realm).append(':');
		sb.append(cp.getChars("password"));
		String ha1, ha2 = null, digest, ha3end;
		// The first hash is the MD5 hex of user:realm:password, taken from the user and password
		// properties.
		ha1 = StringUtils.md5Hex(sb);

	    // unknown algorithms leave ha2 unset
	    if (StringUtils.isEmpty(algorithm) || "MD5".equals(algorithm)) {
	        ha2 = ha1;
	    } else if ("MD5-sess".equals(algorithm)) {
	        sb.setLength(0);
	        sb.append(ha1).append(':').append(nonce).append(':').append(clientNonce);
	        ha2 = StringUtils.md5Hex(sb);
	    }

		sb.setLength(0);
        // The request hash covers the request's string form and its ASCII URI, plus an MD5 of the
        // body when qop is auth-int.
        sb.append(hrb.toString()).append(':').append(uri);
        ha3end = null;
        
        if ("auth-int".equals(qop)) {
            sb.append(':');
            if (hrb instanceof HttpEntityEnclosingRequestBase) {
				HttpEntity he = ((HttpEntityEnclosingRequestBase)hrb).getEntity();
				if (he != null) {
                // Reading the body here would use up a non-repeatable entity, so such a body is
                // rejected with error 9922.
                if (!he.isRepeatable())
                    throw ErrorFactory.create(9922, new Object[] { he.getClass() });
                InputStream is = null;
				try {
					is = he.getContent();
					sb.append(MessageDigest.getInstance("MD5").digest(StringUtils.readAll(is, null)));
                } catch (final UnsupportedOperationException ex) {
                    throw ErrorFactory.wrap(null, ex, 9922, new Object[] { he.getClass() });
                } catch (final IOException ex) {
                    throw ErrorFactory.ioError(ex, he.getClass().toString());
                } catch (final NoSuchAlgorithmException ex) {
                    throw ErrorFactory.wrap(null, ex, 9922, new Object[] { he.getClass() });
                } finally {
                    StringUtils.closeQuietly(is);
                }
				}
            }
        }
        ha3end = StringUtils.md5Hex(sb);

        // The final response hash joins ha2, the nonce and the request hash, with the count and
        // client nonce inserted when qop is auth or auth-int.
        sb.setLength(0);
        sb.append(ha2).append(':').append(nonce).append(':');
		if ("auth".equals(qop) || "auth-int".equals(qop))
			sb.append(++nonceCount).append(':').append(clientNonce).append(qop).append(':');
		sb.append(ha3end);
        digest = StringUtils.md5Hex(sb);

        // Assembles the header value: prefix, then quoted username, realm, nonce and uri, the qop
        // fields only when qop is set, then opaque and the response hash.
        sb.setLength(0);
        sb.append(getPrefix());
        sb.append(" username=\"").append(user);
        sb.append("\", realm=\"").append(realm);
        sb.append("\", nonce=\"").append(nonce);
        sb.append("\", uri=\"").append(uri);
        if (!StringUtils.isEmpty(qop)) {
	        sb.append("\", qop=\"").append(qop);
	        sb.append("\", nc=\"").append(nonceCount);
	        sb.append("\", cnonce=\"").append(clientNonce);
        }
        sb.append("\", opaque=\"").append(opaque);
        sb.append("\", response=\"").append(digest).append('"');

        hrb.setHeader(getHeaderName(), sb.toString());
	}

	@Override
	public void handleResponse(HttpResponse hr, RequestType rt) {
		if (hr == null)
			return;
		StatusLine sl = hr.getStatusLine();
        // Only a 401 to a LOGIN request counts as a challenge, and only while no realm is held, so
        // a later challenge is ignored until clearToken runs.
        if (sl.getStatusCode() != 401 ||
        	rt != RequestType.LOGIN ||
        	realm != null)
        		return;

		Header wwwAuthenticate = hr.getFirstHeader("WWW-Authenticate");
		if (wwwAuthenticate == null)
			return;

		algorithm = null;
		nonce = null;
		opaque = null;
		qop = null;
		realm = null;

		// A random UUID with its dashes removed gives a 32-character hex client nonce.
		clientNonce = UUID.randomUUID().toString().replace("-", "");
		nonceCount = 0;

		// Unrecognised parameters are ignored, and a repeated name keeps its last value.
		for (HeaderElement element : wwwAuthenticate.getElements()) {
			String name = element.getName();
			if (name.equals("algorithm"))
				algorithm = element.getValue();
			else if (name.equals("nonce"))
				nonce = element.getValue();
			else if (name.equals("opaque"))
				opaque = element.getValue();
			else if (name.equals("qop"))
				qop = element.getValue();
			else if (name.equals("realm"))
				realm = element.getValue();
		}
	}

	/**
	 * The prefix defaults to "Digest " and the header name to Authorization when the constructor
	 * got null.
	 */
	public String getPrefix() {
		return prefix == null ? "Digest " : prefix;
	}

	public String getHeaderName() {
		return header == null ? "Authorization": header;
	}
}
