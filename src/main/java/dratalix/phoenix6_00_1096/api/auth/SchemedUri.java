/*
 * Splits an optional HTTP method prefix off a URI string, keeping both the method and the rest of
 * the URI.
 */
package dratalix.phoenix6_00_1096.api.auth;

import dratalix.phoenix6_00_1096.api.core.HttpMethod;

public class SchemedUri {
	
	public final HttpMethod scheme;
	public final String uri;
	
	public SchemedUri(String uri) {
		scheme = HttpMethod.fromPrefix(uri);
		if (scheme == null)
			this.uri = uri;
		else {
			// strip the scheme name and its separator
			this.uri = uri.substring(scheme.name().length() + 1);
		}
	}
	
	/**
	 * Used when the method and URI are already separate, as buildUri does after resolving the URI.
	 */
	public SchemedUri(HttpMethod scheme, String uri) {
		this.scheme = scheme;
		this.uri = uri;
	}

}
