/*
 * LDAP scheme whose token and header methods do nothing: it requires no parameters, never asks for
 * a login and adds no header, so requests pass through unchanged.
 */
package dratalix.phoenix6_00_1096.api.auth;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import dratalix.phoenix6_00_1096.api.core.RequestType;

public class LdapScheme implements AuthScheme
{

	@Override
	public String getName() {
		return "LDAP";
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.LDAP;
	}

	@Override
	public String[] getRequiredParams() {
		return EMPTY;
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
	}

	@Override
	public void refreshToken(AuthContext ac) {
	}

	@Override
	public void clearToken(AuthContext ac) {
	}

	/**
	 * Returning false means callers are never told that this scheme needs a login.
	 */
	@Override
	public boolean needsLogin() {
		return false;
	}

	@Override
	public void addAuthHeader(AuthContext ac, HttpRequestBase hrb, RequestType rt) {
	}

	@Override
	public void handleResponse(HttpResponse hr, RequestType rt) {
	}

}
