/*
 * Scheme for unauthenticated connections: it requires no parameters and no password, needs no
 * login, and leaves requests and responses untouched.
 */
package dratalix.phoenix6_00_1096.api.auth;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import dratalix.phoenix6_00_1096.api.core.RequestType;

public class NoneScheme implements AuthScheme
{

	@Override
	public String getName() {
		return "none";
	}

	@Override
	public AuthType getAuthType() {
		return AuthType.None;
	}

	/**
	 * Returns the shared EMPTY array rather than null, so callers can iterate over it without a
	 * null check.
	 */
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
