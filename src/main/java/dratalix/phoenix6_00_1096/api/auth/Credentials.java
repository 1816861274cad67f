/*
 * Mutable holder for credentials and login results; every field is public and null until set, and
 * secrets are kept in char arrays.
 */
package dratalix.phoenix6_00_1096.api.auth;

import dratalix.phoenix6_00_1096.api.core.ApiResponse;

public class Credentials {
	
	public String username = null;
	public String domain = null;
	public char[] password = null;
	public char[] securityToken = null;
	public char[] secret = null;
	public char[] apiKey = null;
	public char[] privateKey = null;
	public char[] passphrase = null;
	public ApiResponse serverConfig = null;
	public char[] accessToken = null;
	public char[] refreshToken = null;
	public String error = null;
	
}
