/*
 * Contract that each authentication scheme implements: name itself and its type, build or clear a
 * token from an AuthContext, add its header to outgoing requests, and react to responses such as
 * challenges. The implementations here keep their token state between these calls.
 */
package dratalix.phoenix6_00_1096.api.auth;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.core.RequestType;

public interface AuthScheme
{
	public static final String[] EMPTY = new String[0];
	/**
	 * Parameter names for schemes that need only a user and a password.
	 */
	public static final String[] DEFAULT_NAMES = {"user", "password"};

	public String getName();

	public AuthType getAuthType();

	public boolean isPreemptive();

	public boolean requiresPassword();

	public void computeToken(AuthContext ac) throws ConversionException;

	public void refreshToken(AuthContext ac) throws ConversionException;

	public void clearToken(AuthContext ac) throws ConversionException;

	public boolean needsLogin();

	public void addAuthHeader(AuthContext ac, HttpRequestBase hrb, RequestType rt)
			throws ConversionException;

	public void handleResponse(HttpResponse hr, RequestType rt)
			throws ConversionException;

	public String[] getRequiredParams();
}
