/*
 * Non-preemptive scheme that sends a ready-made token unchanged in a header on every non-login
 * request. computeToken takes the token either from the session's resolution of the lookup names
 * or from the securitytoken property. needsLogin stays true until computeToken yields a non-null
 * token.
 */
package dratalix.phoenix6_00_1096.api.auth;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import dratalix.phoenix6_00_1096.api.AbstractColumnMetadata;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.metadata.JoinMetadata;

public class HeaderScheme implements AuthScheme
{
	
	private final String name;
	private final String header;
	private final String[] requiredParams;
	/**
	 * When null, computeToken reads the securitytoken property instead of resolving names.
	 */
	private String[] lookupNames;

    private String token;

	public HeaderScheme(String _name,
						String _header,
						String[] _requiredParams) {
		// Passes null lookup names, so the token comes from securitytoken.
		this(_name, _header, null, _requiredParams);
	}
	
	public HeaderScheme(String _name,
						String _header,
						String[] _lookupNames,
						String[] _requiredParams) {
		name = _name;
		header = _header;
		lookupNames = _lookupNames;
		requiredParams = _requiredParams;
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.Header;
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
		return false;
	}

	@Override
	public boolean requiresPassword() {
		return false;
	}

	@Override
	public void computeToken(AuthContext ac) {
		if (lookupNames != null)
			token = ((RestSession)ac).resolveOptions(lookupNames);
		else {
			char[] tok = ac.getConfigProperties().getChars("securitytoken");
			// A missing property leaves the token null, so needsLogin stays true.
			token = tok == null ? null : new String(tok);
		}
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
		// The header name is chosen in this order: constructor value, the authheader option on the
		// joined column metadata, the authheader property, then Authorization.
		String hdr = header;
		if (hdr == null) {
			JoinMetadata jmd = ((RestSession)ac).getJoinMetadata();
			AbstractColumnMetadata cmd = jmd == null ? null : (AbstractColumnMetadata) jmd.getMetadata();
			hdr = cmd == null ? null : (String)(cmd.getOption("authheader"));
		}
		if (hdr == null)
			hdr = ac.getConfigProperties().getString("authheader");
		if (StringUtils.isEmpty(hdr))
			hdr = "Authorization";

		// No header is set for LOGIN requests or while the token is null.
		if ((rt != RequestType.LOGIN) && (token != null))
			hrb.setHeader(hdr, token);
	}

	@Override
	public void handleResponse(HttpResponse hr, RequestType rt) {
	}
}
