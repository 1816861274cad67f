/*
 * Preemptive scheme that builds one header value from a prefix plus encoded credentials and sends
 * it on every non-login request. computeToken must run before addAuthHeader has anything to send,
 * and clearToken makes needsLogin true again. The header name and credential names come from the
 * constructor, with configuration properties and defaults as fallbacks.
 */
package dratalix.phoenix6_00_1096.api.auth;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.type.HexValue;

public class BasicScheme implements AuthScheme
{
	
	private final String name;
	private final String prefix;
	private final String header;
	private final String[] credentialNames;
	private final String[] requiredParams;

    private String token;
	
	/**
	 * Filled in lazily by requiresPassword from the credential names; null means the names have
	 * not been checked yet.
	 */
	private Boolean passwordPresent = null;
	
	/**
	 * Default credential list; the quoted "':'" entry is a literal, which containsValue skips.
	 */
	private static final String[] DEFAULT_CREDENTIAL_NAMES = {"user", "':'", "password"};
	
	public BasicScheme(String _name,
			           String _prefix,
			           String _header,
					   String[] _credentialNames,
					   String[] _requiredParams) {
		name = _name;
		prefix = _prefix;
		header = _header;
		credentialNames = _credentialNames;
		requiredParams = _requiredParams;
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.Basic;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String[] getRequiredParams() {
		return requiredParams;
	}

	@Override
	public boolean isPreemptive() {
		return true;
	}

	@Override
	public boolean requiresPassword() {
		if (passwordPresent == null) {
			passwordPresent = AuthUtils.containsValue(getCredentialNames(), "password");
		}
		return passwordPresent;
	}

	@Override
	public void computeToken(AuthContext ac) {
	    char[] tok = null;
	    // An explicit securitytoken is used only when no credential names were configured; if it
	    // is null or empty, the resolved credential names are encoded with HexValue instead.
	    if (credentialNames == null)
	    	tok = ((RestSession)ac).getConfigProperties().getChars("securitytoken");
	    if (StringUtils.isNullOrEmpty(tok))
	    	tok = HexValue.encode(((RestSession)ac).resolveOptions(getCredentialNames()));

        StringBuilder sb = new StringBuilder();
        // Example: with no prefix and encoded text abc, the token becomes "Basic abc".
        sb.append(prefix == null ? "Basic ": prefix);
        sb.append(tok);
        token = sb.toString();
	}

	@Override
	public void refreshToken(AuthContext ac) {
		computeToken(ac);
	}

	@Override
	public void clearToken(AuthContext ac) {
        token = null;
	}

	@Override
	public boolean needsLogin() {
		return token == null;
	}

	@Override
	public void addAuthHeader(AuthContext ac, HttpRequestBase hrb, RequestType rt) {
		// The header name is the constructor value, else the authheader property, else
		// Authorization. Nothing is set for LOGIN requests or before a token exists.
		String hdr = header;
		if (hdr == null)
			hdr = ((RestSession)ac).getConfigProperties().getString("authheader");
		if (StringUtils.isEmpty(hdr))
			hdr = "Authorization";

		if ((rt != RequestType.LOGIN) && (token != null))
			hrb.setHeader(hdr, token);
	}

	public String[] getCredentialNames() {
		return credentialNames == null ? DEFAULT_CREDENTIAL_NAMES : credentialNames;
	}

	@Override
	public void handleResponse(HttpResponse hr, RequestType rt) {
	}
}
