/*
 * Package helpers for the schemes: resolve a relative URI that may carry a method prefix against
 * the configured server, and test whether a name appears in a list of credential names.
 */
package dratalix.phoenix6_00_1096.api.auth;

import org.apache.http.client.utils.URIBuilder;
import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.zephyr.ZephyrDriver;

class AuthUtils
{
	private AuthUtils() {
	}

	/**
	 * Returns null for null input and keeps absolute http/https URIs as they are; any other URI is
	 * built from encryptionMethod, portnumber, the server and serverpath, keeping the method
	 * prefix that SchemedUri split off.
	 */
	static SchemedUri buildUri(ConnectionProperties cp, String _uri) {
		if (_uri == null)
			return null;

		SchemedUri su = new SchemedUri(_uri);
		_uri = su.uri;

		if (_uri.startsWith("http:") || _uri.startsWith("https:"))
			return su;

		// relative URI: resolve it against the configured server
		if (_uri.startsWith("{host}"))
			_uri = _uri.substring(6);

		String scheme = cp.getString("encryptionMethod");
		Integer port = cp.getInteger("portnumber");
		String server = null;

		// A ZephyrDriver's base URI wins; servername is used when it is absent or null.
		AbstractApiDriver pd = cp.getDriver();
		if (pd instanceof ZephyrDriver)
			server = ((ZephyrDriver) pd).getBaseUri();
		if (server == null)
			server = cp.getString("servername");

		String profile = cp.getString("serverpath");
		URIBuilder ub = RestSession.createUriBuilder(scheme, server, port,
				profile, _uri, null);
		return new SchemedUri(su.scheme, ub.toString());
	}

	/**
	 * Example: {"user", "':'", "password"} with "password" matches the third entry; an entry
	 * "user|login" matches "login".
	 */
	static boolean containsValue(String[] a, String value) {
		for (String s : a) {
			if (StringUtils.isEmpty(s))
				continue;
			// quoted entries are literals, not names
			if (s.charAt(0) == '\'')
				continue;
			for (String v : StringUtils.split(s, '|')) {
				if (v.equals(value)) {
					return true;
				}
			}
		}
		return false;
	}
}
