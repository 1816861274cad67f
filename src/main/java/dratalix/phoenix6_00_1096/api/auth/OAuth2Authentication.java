package dratalix.phoenix6_00_1096.api.auth;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.AbstractColumnMetadata;
import dratalix.phoenix6_00_1096.api.core.ApiResponse;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.core.ResponseFormat;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.HttpMethod;
import dratalix.phoenix6_00_1096.api.metadata.JoinMetadata;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.type.UuidFormatter;

/**
 * A generic implementation of the OAuth2 protocol. Supports code exchange, password, refresh token and client
 * credentials based login.
 */
public class OAuth2Authentication implements RedirectAuth

{
  /** The name of this auth type. */
  private final String   name;

  /** The prefix to put in front of the access token in the HTTP Authorization header (typically "Bearer "). */
  private final String   prefix;

  /** The HTTP header name to use for sending the access token. This is almost always "Authorization". */
  private final String   header;

  /** The base URL of the authenication web app (for requesting auth codes). */
  private final String   authUri;

  /** The base URL to POST for resolving the access/refresh tokens. */
  private final String   tokenUri;

  /** For code exchange, the redirect URI. */
  private final String   redirectUri;

  /** The base URL to POST for invalidating the tokens. */
  private final String   logoffUri;

  /** For code exchange, the scopes. */
  private final String   scope;

  /** An array of AuthParams describing the additional configuration parameters required for authentication. */
  private final AuthParam[] params;

  /** Indicates whether we can do a password login. */
  private final boolean  passwordGrant;

  /** Indicates whether we can do a refresh token. */
  private final boolean  refreshable;

  /** The name of the access token in the JSON response. This usually "access_token". */
  private final String   accessTokenName;

  /** The name of the refresh token in the JSON response. This usually "refresh_token". */
  private final String   refreshTokenName;

  /** The names of the required parameters. */
  private final String[] scopes;

  /** A copy of the json response with the tokens in it. */
  private JsonNode tokenJson;

  /** The ip param needs to be the same for both auth and token calls, so we save it here. */
  private String clientIp = null;

  /** The state param needs to be the same for both auth and token calls, so we save it here. */
  private String cachedState = null;

  /**
   * Indicates whether the access token is valid — true after an initial handshake or after a successful refresh token
   * call, false after the access token is invalidated.
   */
  private boolean        connected          = false;

  /** The current access token. */
  protected char[]       accessToken;

  /** The current refresh token. */
  protected char[]       refreshToken;

  /**
   * Constructs a new OAuth2Authentication.
   * @param name The identifying name in the MIME type.
   * @param prefix The prefix to put in front of the access token in the HTTP Authorization header.
   * @param header The HTTP header name to use for sending the access token (usu. "Authorization").
   * @param passwordGrant Indicates whether we can do a password login.
   * @param refreshable Indicates whether we can do a refresh token.
   * @param authUri The authUri in the MIME type.
   * @param tokenUri The tokenUri in the MIME type.
   * @param redirectUri The redirectUri in the MIME type.
   * @param logoffUri The logoffUri in the MIME type.
   * @param accessTokenName The access token name in the JSON response (e.g. "access_token").
   * @param refreshTokenName The refresh token name in the JSON response (e.g. "refresh_token").
   * @param scope The scope strings, joined with spaces.
   * @param params An array of AuthParams describing the authentication parameters in the MIME type.
   * @param scopes The names of the required parameters.
   */
  public OAuth2Authentication(String name, String prefix, String header, boolean passwordGrant, boolean refreshable,
      String authUri, String tokenUri, String redirectUri, String logoffUri, String accessTokenName,
      String refreshTokenName, String[] scope, AuthParam[] params, String[] scopes)
  {
    this.name = name;
    this.prefix = prefix;
    this.header = header;
    this.authUri = authUri;
    this.tokenUri = tokenUri;
    this.redirectUri = redirectUri;
    this.logoffUri = logoffUri;
    this.params = params;
    // Example: {"read","write"} is stored as "read write". Null stays null so resolveScope falls
    // through to the config.
    this.scope = scope == null ? null : StringUtils.join(scope, ' ');
    this.passwordGrant = passwordGrant;
    this.refreshable = refreshable;
    this.accessTokenName = accessTokenName;
    this.refreshTokenName = refreshTokenName;
    this.scopes = scopes;
  }

  /**
   * Returns the name of this instance.
   * @return The display name of this instance.
   */
  @Override
  public String getName()
  {
    return name;
  }

  /**
   * Returns the Json data for the access and refresh tokens.
   * @return The Json data for the access and refresh tokens.
   */
  public JsonNode getTokenJson()
  {
    return tokenJson;
  }

  /**
   * Returns the auth type this instance implements.
   * @return The auth type this instance implements.
   */
  @Override
  public AuthType getAuthType()
  {
    return AuthType.OAuth2;
  }

  /**
   * Returns an array of required parameters.
   * @return An array of required parameters.
   */
  @Override
  public String[] getRequiredParams()
  {
    return scopes;
  }

  /**
   * Returns false.
   * @return False.
   */
  @Override
  public boolean isPreemptive()
  {
    return false;
  }

  /**
   * Returns whether this instance can refresh its token.
   * @return Whether this instance can refresh its token.
   */
  @Override
  public boolean requiresPassword()
  {
    return refreshable;
  }

  /**
   * Computes all of the header values needed to authenticate the request.
   * @param context An AuthContext instance.
   */
  @Override
  public void computeToken(AuthContext context)

  {
    // Empty arrays are turned into null so that the null checks below decide which login path
    // runs. A configured access token skips every network step.
    ConnectionProperties config = context.getConfigProperties();
    accessToken = config.getChars("accesstoken");
    refreshToken = config.getChars("refreshtoken");
    if (accessToken != null && accessToken.length == 0)
      accessToken = null;
    if (refreshToken != null && refreshToken.length == 0)
      refreshToken = null;
    final char[] oAuthCode = config.getChars("oauthcode");
    final String userName = config.getString("user");

    // Try to do a password login
    if (accessToken == null && passwordGrant && !StringUtils.isEmpty(userName))

    {
      // Password login runs only when no access token is configured, passwordGrant is set and a
      // user name is present. A response without an access token throws 9971 at once, so a refresh
      // token or auth code in the config is never tried after a failed password login.
      Credentials ret = passwordLogin(context);
      if (ret.accessToken == null)
        throw ((RestSession) context).getErrorFactory().create(9971, ret.serverConfig,
            formatError(ret.serverConfig));
      accessToken = ret.accessToken;
      if (ret.refreshToken != null)
        refreshToken = ret.refreshToken;
    }

    // Follow up with a refresh token
    if (accessToken == null && refreshToken != null)

    {
      Credentials ret = refreshWithToken(context, refreshToken);
      if (ret.accessToken == null)
        throw ((RestSession) context).getErrorFactory().create(9971, ret.serverConfig,
            formatError(ret.serverConfig));
      accessToken = ret.accessToken;
      if (ret.refreshToken != null)
        refreshToken = ret.refreshToken;
    }

    // If that didn't work, try for an auth code
    if (accessToken == null && oAuthCode != null)

    {
      Credentials ret = new Credentials();
      // The auth code travels in Credentials.domain, which is where exchangeAuthCode reads it.
      ret.domain = new String(oAuthCode);
      // The redirect URI is resolved the same way as for the auth request. When it is null, the token
      // request sends the out-of-band URN.
      exchangeAuthCode(context, ret, resolveRedirectUri(context));
      if (ret.accessToken == null)
        throw ((RestSession) context).getErrorFactory().create(9971, ret.serverConfig,
            formatError(ret.serverConfig));
      accessToken = ret.accessToken;
      if (ret.refreshToken != null)
        refreshToken = ret.refreshToken;
    }

    // try client credentials
    if (accessToken == null && resolveTokenEndpoint(context) != null && resolveAuthEndpoint(context) == null)
    {
      Credentials ret = clientCredentialsLogin(context);
      if (ret != null && ret.accessToken != null)
        accessToken = ret.accessToken;
    }

    // If that didn't work either, punt
    if (accessToken == null)
      throw ErrorFactory.missingParameter("accesstoken");
    // Set only after a token is in hand. Any throw above leaves connected false, so the next
    // addAuthHeader or refreshToken call runs the whole sequence again.
    connected = true;
  }

  private Object formatError(ApiResponse response)
  {
    return response.toString() + ": " + response.getJson().toString();
  }

  /**
   * Obtains a new access token, or logs in if not yet connected.
   * @param context An AuthContext instance.
   */
  @Override
  public void refreshToken(AuthContext context)
  {
    if (!connected)
    {
      computeToken(context);
      return;
    }
    Credentials ret = null;
    if (refreshToken != null)
    {
      ret = refreshWithToken(context, refreshToken);
    }
    else if (resolveTokenEndpoint(context) == null)
    {
      // With no token endpoint nothing can be refreshed, so an existing access token is kept as
      // is.
      if (accessToken != null)
        return;
    }
    else if (resolveAuthEndpoint(context) == null)
    {
      ret = clientCredentialsLogin(context);
    }
    // The old access token is dropped before the result is checked, so a failed refresh never
    // leaves a stale token in use. connected stays true, so the next call still takes the refresh
    // path rather than a full login.
    accessToken = null;
    if (ret != null && ret.accessToken != null)
    {
      accessToken = ret.accessToken;
      if (ret.refreshToken != null)
        refreshToken = ret.refreshToken;
      return;
    }
    // ret is null when an auth endpoint exists but there is no refresh token, and also when there
    // is no token endpoint and no access token. Both cases end here with no server response.
    throw ((RestSession) context).getErrorFactory().create(9933,
        ret == null ? null : ret.serverConfig);
  }

  /**
   * Returns true unless we've already authenticated.
   * @return True unless we've already authenticated.
   */
  @Override
  public boolean needsLogin()
  {
    return !connected;
  }

  /**
   * Returns the redirect URI we should launch to begin the web login process.
   * @param context An AuthContext instance.
   * @param uri An optional explicit uri to use (e.g. one that points back to this computer's loopback address)
   * @return The redirect URI we should launch to begin the web login process.
   */
  @Override
  public URI buildRedirectUri(AuthContext context, String uri)
  {
    String clientId = requireSecret(context, "clientid", null);
    if (uri == null)
      uri = resolveRedirectUri(context);
    try
    {
      URIBuilder uriBuilder = new URIBuilder(resolveAuthEndpoint(context).uri);
      uriBuilder.setParameter("client_id", clientId);
      uriBuilder.setParameter("redirect_uri", uri);
      uriBuilder.setParameter("response_type", "code");
      uriBuilder.setParameter("access_type", "offline");
      uriBuilder.setParameter("approval_prompt", "force");
      // A fresh random state is made on every call. It is not stored in cachedState, so it is
      // separate from the "*state" parameter value.
      uriBuilder.setParameter("state", UuidFormatter.format(UUID.randomUUID()));
      // URIBuilder.setParameter replaces any earlier value with the same name, so an AuthParam can
      // override the fixed fields above. The scope set afterwards overrides any AuthParam named
      // "scope".
      addUriParameters(uriBuilder, context, true);

      // Scopes go after the custom AuthParams.
      String s = resolveScope(context);
      if (s != null)
        uriBuilder.setParameter("scope", s);
      return uriBuilder.build();
    }
    catch (URISyntaxException e)
    {
      throw ErrorFactory.wrap(e);
    }
  }

  /**
   * Returns null when there is no result metadata. Callers cast the option to String or String[],
   * so the stored type must match the key.
   */
  private static Object lookupConfig(AuthContext context, String key)
  {
    JoinMetadata resultMetadata = ((RestSession) context).getResultMetadata();
    AbstractColumnMetadata cmd = resultMetadata == null ? null : (AbstractColumnMetadata) resultMetadata.getMetadata();
    return cmd == null ? null : cmd.getOption(key);
  }

  /**
   * Checks to see if the redirect reader response contains a useful response.
   * @param uri The uri whose query is checked as well.
   * @param reader The reader to read the response from.
   * @param credentials The object to receive the auth code.
   * @return true if a code or an error has been received.
   */
  @Override
  public boolean checkResponse(URI uri, Reader reader, Credentials credentials)
  {
    String body;
    try
    {
      body = StringUtils.readFully(reader, 0);
    }
    catch (IOException e)
    {
      throw ErrorFactory.wrap(e, e.getMessage());
    }
    // Query pairs from the redirect URI go before body pairs, so a code or error in the URI wins.
    // Only the first "error" or "code" pair is taken.
    List<NameValuePair> nvps = new LinkedList<NameValuePair>();
    nvps.addAll(URLEncodedUtils.parse(uri, StringUtils.ENCODING));
    nvps.addAll(URLEncodedUtils.parse(body, StringUtils.ENCODING, '&'));
    boolean found = false;
    for (NameValuePair p : nvps)
    {
      if (found)
        break;
      if (p.getName().equals("error"))
      {
        credentials.error = p.getValue();
        found = true;
      }
      else if (p.getName().equals("code"))
      {
        credentials.domain = p.getValue();
        found = true;
      }
    }
    // Fields already set on credentials count here. If neither is set, the error becomes "<NO
    // RESPONSE>" while the method still returns false.
    if (credentials.domain == null && credentials.error == null)
      credentials.error = "<NO RESPONSE>";
    return found;
  }

  /**
   * Builds the request to resolve the auth code to an access token and optional refresh token.
   * @param context An AuthContext instance.
   * @param code The authorization code.
   * @param uri The redirect URI.
   * @return The HttpPost to send the request.
   */
  public HttpPost buildAuthCodeRequest(AuthContext context, String code, String uri)

  {
    String clientId = requireSecret(context, "clientid", null);
    // The client secret is required for a code exchange. Refresh and client-credentials requests
    // default it to "".
    String clientSecret = requireSecret(context, "clientsecret", null);
    // With no redirect URI, the out-of-band URN is sent as redirect_uri.
    if (uri == null)
      uri = "urn:ietf:wg:oauth:2.0:oob";

    HttpPost hpb = new HttpPost(resolveTokenEndpoint(context).uri);
    List<NameValuePair> nvp = new ArrayList<NameValuePair>();
    nvp.add(new BasicNameValuePair("client_id", clientId));
    nvp.add(new BasicNameValuePair("client_secret", clientSecret));
    nvp.add(new BasicNameValuePair("code", code));
    nvp.add(new BasicNameValuePair("redirect_uri", uri));
    nvp.add(new BasicNameValuePair("grant_type", "authorization_code"));
    addParameters(nvp, context, false);
    hpb.setEntity(new UrlEncodedFormEntity(nvp, StringUtils.ENCODING));
    return hpb;
  }

  /**
   * Make the call to service to resolve the auth code to an access token and optional refresh token. Fills out the
   * credentials parameter with the response information.
   * @param context An AuthContext instance.
   * @param credentials Credentials with the auth code. This is filled with the appropriate response information.
   * @param uri The redirect URI.
   * @return Credentials with the original information plus the token response data.
   */
  public Credentials exchangeAuthCode(AuthContext context, Credentials credentials, String uri)

  {
    HttpPost hpb = buildAuthCodeRequest(context, credentials.domain, uri);
    credentials.serverConfig = ((RestSession) context).executeRequestWithMode(hpb, RequestType.LOGIN, null,
        ResponseFormat.JSON, "OAuth2:login:code");
    storeTokens(credentials);
    return credentials;
  }

  /**
   * Builds the request to refresh the access token, returning a new access token and possibly a new refresh token.
   * @param context An AuthContext instance.
   * @param token The previously fetched refresh token.
   * @return The HttpPost to send the request.
   */
  public HttpPost buildRefreshRequest(AuthContext context, final char[] token)

  {
    String clientId = requireSecret(context, "clientid", null);
    String clientSecret = requireSecret(context, "clientsecret", "");
    SchemedUri tokenEndpoint = resolveTokenEndpoint(context);
    if (tokenEndpoint == null)
      throw ErrorFactory.missingParameter("tokenuri");
    final HttpPost hpb = new HttpPost(tokenEndpoint.uri);
    final List<NameValuePair> nvp = new ArrayList<NameValuePair>();
    nvp.add(new BasicNameValuePair("grant_type", "refresh_token"));
    nvp.add(new BasicNameValuePair(getRefreshTokenName(), new String(token)));
    // The redirect URI is sent with refresh requests as well, when one is known.
    String ru = resolveRedirectUri(context);
    if (ru != null)
    {
      nvp.add(new BasicNameValuePair("redirect_uri", ru));
    }
    addParameters(nvp, context, false);
    // A null or unrecognised mode gives ALL, which sends the client id and secret both in a header
    // and in the body.
    ClientAuthMode mode = ClientAuthMode
        .fromString(context.getConfigProperties().getString("clientcredentialsmode"));
    // The sink lets the mode write into this request's headers and into the same nvp list. It must
    // run before setEntity, because the form entity is built from the list at that moment and
    // later additions would not be sent.
    AuthRequestSink sink = new AuthRequestSink()
    {
      @Override
      public void addParameter(String key, String value)
      {
        nvp.add(new BasicNameValuePair(key, value));
      }

      @Override
      public void setHeader(String key, String value)
      {
        hpb.setHeader(key, value);
      }
    };
    mode.applyCredentials(sink, clientId, clientSecret);
    hpb.setEntity(new UrlEncodedFormEntity(nvp, StringUtils.ENCODING));
    return hpb;
  }

  /**
   * Called to resolve a refresh token to an access token. Returns a Credentials object with the resolved access token
   * or an error response.
   * @param context An AuthContext instance.
   * @param token The previously fetched refresh token.
   * @return the credentials.
   */
  protected Credentials refreshWithToken(AuthContext context, final char[] token)

  {
    Credentials ret = new Credentials();
    HttpPost hpb = buildRefreshRequest(context, token);
    ret.serverConfig = ((RestSession) context).executeRequestWithMode(hpb, RequestType.LOGIN, null, ResponseFormat.JSON,
        "OAuth2:login:refreshtoken");
    storeTokens(ret);
    return ret;
  }

  /**
   * Builds the request to perform a password login to resolve an authorization token.
   * @param context An AuthContext instance.
   * @return The request.
   */
  public HttpPost buildPasswordRequest(AuthContext context)

  {
    String user = requireString(context, "user", null);
    String password = requireSecret(context, "password", "");
    char[] client_id = context.getConfigProperties().getChars("clientid");
    char[] client_secret = context.getConfigProperties().getChars("clientsecret");
    HttpPost hpb = new HttpPost(resolveTokenEndpoint(context).uri);
    List<NameValuePair> nvp = new ArrayList<NameValuePair>();
    nvp.add(new BasicNameValuePair("grant_type", "password"));
    nvp.add(new BasicNameValuePair("username", user));
    nvp.add(new BasicNameValuePair("password", password));
    // Client id and secret are only sent when a client id is configured.
    if (client_id != null && client_id.length > 0)
    {
      // The client id is sent whenever one is configured, the secret only when present. The secret
      // is read directly, not through requireSecret.
      nvp.add(new BasicNameValuePair("client_id", new String(client_id)));
      if (client_secret != null)
        nvp.add(new BasicNameValuePair("client_secret", new String(client_secret)));
    }
    String s = resolveScope(context);
    if (s != null)
    {
      nvp.add(new BasicNameValuePair("scope", s));
    }
    addParameters(nvp, context, false);
    hpb.setEntity(new UrlEncodedFormEntity(nvp, StringUtils.ENCODING));
    return hpb;
  }

  /**
   * Called to attempt a password based login. Returns a Credentials object with the resolved access token or an error
   * response.
   * @param context An AuthContext instance.
   * @return The Credentials response.
   */
  protected Credentials passwordLogin(AuthContext context)

  {
    Credentials ret = new Credentials();
    HttpPost hpb = buildPasswordRequest(context);
    ret.serverConfig = ((RestSession) context).executeRequestWithMode(hpb, RequestType.LOGIN, null, ResponseFormat.JSON,
        "OAuth2:login:password");
    storeTokens(ret);
    return ret;
  }

  /**
   * Constructs a HttpGet request for client credentials login.
   * @param context The authentication context.
   * @return The HttpGet, or null if the token endpoint requires another method.
   */
  private HttpGet buildClientCredentialsGet(AuthContext context)
  {
    // The client id is resolved before the method check, so a missing client id throws even when
    // GET is not used.
    String clientId = requireSecret(context, "clientid", null);
    String clientSecret = requireSecret(context, "clientsecret", "");
    SchemedUri tokenEndpoint = resolveTokenEndpoint(context);
    // GET is used only when the endpoint has no method or is marked GET. Otherwise null is
    // returned and the caller goes straight to POST.
    if (tokenEndpoint.scheme != null && tokenEndpoint.scheme != HttpMethod.GET)
      return null;
    try
    {
      URIBuilder uriBuilder = new URIBuilder(tokenEndpoint.uri);
      uriBuilder.setParameter("grant_type", "client_credentials");
      uriBuilder.setParameter("client_id", clientId);
      uriBuilder.setParameter("client_secret", clientSecret);
      addUriParameters(uriBuilder, context, true);
      return new HttpGet(uriBuilder.build());
    }
    catch (URISyntaxException e)
    {
      throw ErrorFactory.wrap(e);
    }
  }

  /**
   * Builds the request for Client credentials login via POST.
   * @param context The authentication context.
   * @param forced Whether this is a forced POST request (true) or can be skipped (false).
   * @return The HttpPost or null if not applicable.
   */
  private HttpPost buildClientCredentialsPost(AuthContext context, boolean forced)
  {
    String clientId = requireSecret(context, "clientid", null);
    String creds = StringUtils.base64Encode(clientId + ':' + requireSecret(context, "clientsecret", ""));
    SchemedUri tokenEndpoint = resolveTokenEndpoint(context);
    // Without forcing, POST is used only for an endpoint explicitly marked POST. An endpoint with
    // no method reaches POST only after GET has thrown.
    if (!forced && tokenEndpoint.scheme != HttpMethod.POST)
      return null;
    try
    {
      URIBuilder uriBuilder = new URIBuilder(tokenEndpoint.uri);
      HttpPost hpb = new HttpPost(uriBuilder.build());
      // The header value is the Basic scheme with base64 of "id:secret". Here the client id is not
      // repeated in the body.
      hpb.setHeader("Authorization", "Basic " + creds);
      List<NameValuePair> nvp = new ArrayList<NameValuePair>();
      nvp.add(new BasicNameValuePair("grant_type", "client_credentials"));
      String scope = resolveScope(context);
      if (scope != null)
        nvp.add(new BasicNameValuePair("scope", scope));
      addParameters(nvp, context, false);
      hpb.setEntity(new UrlEncodedFormEntity(nvp, StringUtils.ENCODING));
      return hpb;
    }
    catch (URISyntaxException e)
    {
      throw ErrorFactory.wrap(e);
    }
  }

  /**
   * Perform client credentials login.
   * @param context The authentication context.
   * @return Credentials if a request was made, null otherwise.
   */
  private Credentials clientCredentialsLogin(AuthContext context)
  {
    Credentials ret = new Credentials();
    boolean forcePost = false;
    HttpGet hrb = buildClientCredentialsGet(context);
    if (hrb != null)
    {
      try
      {
        ret.serverConfig = ((RestSession) context).executeRequestWithMode(hrb, RequestType.LOGIN, null,
            ResponseFormat.JSON, "OAuth2:login:clientid");
        storeTokens(ret);
        return ret;
      }
      catch (Exception e)
      {
        // OK, try to POST
        forcePost = true;
      }
    }
    HttpPost hpb = buildClientCredentialsPost(context, forcePost);
    if (hpb != null)
    {
      ret.serverConfig = ((RestSession) context).executeRequestWithMode(hpb, RequestType.LOGIN, null,
          ResponseFormat.JSON, "OAuth2:login:clientid");
      storeTokens(ret);
      return ret;
    }
    // Null means neither GET nor POST applied. Callers treat it the same as a response without a
    // token.
    return null;
  }

  /**
   * Called to disconnect and clear the token.
   * @param context An AuthContext instance.
   */
  @Override
  public void clearToken(AuthContext context)
  {
    // Logoff errors are ignored. Local tokens are cleared regardless, so the next header request
    // runs computeToken, which re-reads any tokens still in the config.
    SchemedUri logoffEndpoint = resolveLogoffEndpoint(context);
    if (logoffEndpoint != null)
    {
      HttpPost hpb = new HttpPost(logoffEndpoint.uri);
      try
      {
        ((RestSession) context).executeRequest(hpb, RequestType.GOODBYE, null, "OAuth2:logout");
      }
      catch (Exception e)
      {
        // Errors are ok
      }
    }
    accessToken = null;
    refreshToken = null;
    connected = false;
  }

  /**
   * Updates the HTTP request with the appropriate authorization header.
   * @param context An AuthContext instance.
   * @param request The request to add the header to.
   * @param requestType The type of request the header will be added to (login or data, used when a distinction between
   * the two can be made).
   */
  @Override
  public void addAuthHeader(AuthContext context, HttpRequestBase request, RequestType requestType)
  {
    // Token requests are sent with RequestType.LOGIN, so they never carry the access token and
    // never trigger computeToken from here. The "http" prefix check admits both http and https.
    if (requestType == RequestType.LOGIN || !request.getURI().getScheme().startsWith("http"))
      return;

    if (!connected)
    {
      computeToken(context);
    }

    // Example: the default prefix and token "abc" give "Bearer abc". A configured empty prefix
    // sends the bare token.
    if (accessToken != null)
    {
      if (getPrefix() == null)
        request.setHeader(getHeaderName(), new String(accessToken));
      else
        request.setHeader(getHeaderName(), getPrefix() + new String(accessToken));
    }
  }

  /**
   * No response handling needed for OAuth2.
   * @param response The HttpResponse.
   * @param requestType The type of the request.
   */
  @Override
  public void handleResponse(HttpResponse response, RequestType requestType)
  {
  }

  /**
   * Returns the expected JSON response named key for the access token. This is usually "access_token".
   * @return The expected JSON response named key for the access token.
   */
  public String getAccessTokenName()
  {
    return accessTokenName == null ? "access_token" : accessTokenName;
  }

  /**
   * Returns the expected JSON response named key for the refresh token. This is usually "refresh_token".
   * @return The expected JSON response named key for the refresh token.
   */
  public String getRefreshTokenName()
  {
    return refreshTokenName == null ? "refresh_token" : refreshTokenName;
  }

  /**
   * Returns the scope that either came from the MIME type, the connection properties or the JSON config.
   * @param context An AuthContext instance.
   * @return The scope or null.
   */
  public String resolveScope(AuthContext context)
  {
    // Precedence is the constructor scope, then the "scope" property, then the metadata option.
    // Example: {"read","write"} becomes "read write".
    if (!StringUtils.isEmpty(scope))
      return scope;
    String s = context.getConfigProperties().getString("scope");
    if (!StringUtils.isEmpty(s))
      return s;
    String[] scopes = (String[]) lookupConfig(context, "scope");
    if (!StringUtils.isEmpty(scopes))
      return StringUtils.join(scopes, ' ');
    return null;
  }

  /**
   * Returns the redirect URI that either came from the MIME type, or from the configuration.
   * @param context An AuthContext instance.
   * @return The redirect URI or null.
   */

  public String resolveRedirectUri(AuthContext context)
  {
    SchemedUri uri = resolveEndpoint(context, redirectUri, "redirecturi");
    return uri == null ? null : uri.uri;
  }

  /**
   * Returns the auth URI that either came from the MIME type, or from the configuration.
   * @param context An AuthContext instance.
   * @return The auth uri endpoint or null.
   */
  public SchemedUri resolveAuthEndpoint(AuthContext context)
  {
    return resolveEndpoint(context, authUri, "authuri");
  }

  /**
   * Returns the token URI that either came from the MIME type, or from the configuration.
   * @param context An AuthContext instance.
   * @return The token uri endpoint, with optional scheme, or null.
   */
  public SchemedUri resolveTokenEndpoint(AuthContext context)
  {
    return resolveEndpoint(context, tokenUri, "tokenuri");
  }

  /**
   * Returns the logoff URI that either came from the MIME type, or from the configuration.
   * @param context An AuthContext instance.
   * @return The logoff uri endpoint, with optional scheme, or null.
   */
  public SchemedUri resolveLogoffEndpoint(AuthContext context)
  {
    return resolveEndpoint(context, logoffUri, "logoffuri");
  }

  /**
   * Precedence is the constructor value, then the connection property, then the result-metadata
   * option. An empty constructor value does not fall back; it resolves to null.
   */
  private static SchemedUri resolveEndpoint(AuthContext context, String configured, String key)
  {
    ConnectionProperties config = context.getConfigProperties();
    String endPoint = configured;
    if (endPoint == null)
    {
      endPoint = config.getString(key);
      if (StringUtils.isEmpty(endPoint))
        endPoint = (String) lookupConfig(context, key);
    }
    if (StringUtils.isEmpty(endPoint))
      return null;
    return AuthUtils.buildUri(config, endPoint);
  }

  /**
   * Returns the port number of the redirect URI.
   * @param context An AuthContext instance.
   * @return The port number, or 0 if there is no redirect URI or it can't be parsed.
   */
  private int extractPort(AuthContext context)
  {
    String uri = resolveRedirectUri(context);
    if (uri == null)
      return 0;
    Matcher m = Pattern.compile("https?://[\\[\\]-a-zA-z0-9.]+(:[0-9]+)?(?:/.*)?").matcher(uri);
    if (m.matches())
    {
      return Integer.parseInt(m.group(1).substring(1));
    }
    return 0;
  }

  /**
   * Returns the prefix that needs to go in front of the access token when added to a request.
   * @return The prefix that needs to go in front of the access token when added to a request.
   */
  public String getPrefix()
  {
    return prefix == null ? "Bearer " : prefix;
  }

  /**
   * Returns the HTTP header name to use when submitting the access token.
   * @return The HTTP header name to use when submitting the access token.
   */
  public String getHeaderName()
  {
    return header == null ? "Authorization" : header;
  }

  /**
   * Returns the configured string or a default. Throws an error if a value can't be found.
   * @param context An AuthContext instance.
   * @param key The property name.
   * @param dephault The text to return if there isn't a configured value.
   * @return Either the configured value or dephault.
   */
  protected static String requireString(AuthContext context, String key, String dephault)

  {
    // Empty counts as missing, the same rule as requireSecret.
    String ret = context.getConfigProperties().getString(key);
    if (ret == null || ret.length() == 0)
      if (dephault != null)
        ret = dephault;
      else
        throw ErrorFactory.missingParameter(key);
    return ret;
  }

  /**
   * Returns the password/secret or a default. Throws an error if a value can't be found.
   * @param context An AuthContext instance.
   * @param key The property name, e.g. password or clientsecret.
   * @param dephault The text to return if there isn't a configured value.
   * @return Either the configured value or dephault.
   */
  protected static String requireSecret(AuthContext context, String key, String dephault)

  {
    // Empty counts as missing. A null default makes the key mandatory and throws; a "" default
    // makes it optional.
    char[] ret = context.getConfigProperties().getChars(key);
    if (ret == null || ret.length == 0)
      if (dephault != null)
        return dephault;
      else
        throw ErrorFactory.missingParameter(key);
    else
      return new String(ret);
  }

  /**
   * Adds any parameters in the array to the list of params sent with the URI.
   * @param uriBuilder URIBuilder to modify
   * @param context An AuthContext instance.
   * @param onlyEnabledForAppend whether we are processing isEnabledForAppend=true or false params
   */
  private void addUriParameters(URIBuilder uriBuilder, AuthContext context, boolean onlyEnabledForAppend)
  {
    if (params != null)
    {
      for (AuthParam p : params)
      {
        // A param with a null enabled flag is always added. Otherwise it is added only when its
        // flag equals onlyEnabledForAppend. URI builders pass true and form bodies pass false, so
        // a param flagged false goes only into POST bodies.
        if (p.getEnabled() == null ? false : p.getEnabled() != onlyEnabledForAppend)
          continue;
        uriBuilder.setParameter(p.name(), resolveParameterValue(context, p.value()));
      }
    }
  }

  /**
   * Adds any parameters in the array to the list of params sent with the request to the uri.
   * @param nvp list of NameValuePair
   * @param context An AuthContext instance.
   * @param onlyEnabledForAppend whether we are processing isEnabledForAppend=true or false params
   */
  protected void addParameters(List<NameValuePair> nvp, AuthContext context, boolean onlyEnabledForAppend)
  {
    if (params != null)
    {
      for (AuthParam p : params)
      {
        // Params are appended after the fixed fields. A param with the same name as a fixed field
        // is sent in addition to it rather than replacing it.
        if (p.getEnabled() == null ? false : p.getEnabled() != onlyEnabledForAppend)
          continue;
        nvp.add(new BasicNameValuePair(p.name(), resolveParameterValue(context, p.value())));
      }
    }
  }

  /**
   * Expands special parameter tokens and looks up property values.
   * @param context An AuthContext instance.
   * @param value The parameter value.
   * @return The String associated with the value.
   */
  private String resolveParameterValue(AuthContext context, String value)
  {
    if (value == null)
      return "";
    int len = value.length();
    // Quoted values are returned without their quotes
    if (len >= 2 && value.charAt(0) == '\'' && value.charAt(len - 1) == '\'')
      return value.substring(1, len - 1);

    // The value is cached per instance so the auth and token calls send the same value. The random
    // fallback is 32 hex digits, and the result always starts with "d2c-".
    if ("*ip".equals(value))
    {
      if (clientIp == null)
      {
        // Fall back to random hex digits if no address is available.
        clientIp = StringUtils.asText(false);
        if (clientIp == null)
          clientIp = UUID.randomUUID().toString().replace("-", "");
        clientIp = "d2c-" + clientIp;
      }
      return clientIp;
    }

    Properties props = context.getConfigProperties().getProperties();
    if ("*state".equals(value))
    {
      // The state is a digest of the credentials plus a random UUID.
      if (cachedState == null)
      {
        StringBuilder sb = new StringBuilder();
        if (passwordGrant)
          sb.append(props.getProperty("user", "")).append(
              props.getProperty("password", ""));
        sb.append(props.getProperty("clientid", "")).append(
            props.getProperty("clientsecret", ""));
        sb.append(UUID.randomUUID().toString());
        cachedState = StringUtils.digest(sb.toString());
      }
      return cachedState;
    }
    // Any other value is a property name. An unknown name yields null.
    return props.getProperty(value);
  }

  /**
   * Called after a login request to cache the access and refresh token from the response.
   * @param credentials The credentials and server configuration.
   */
  protected void storeTokens(Credentials credentials)
  {
    // Keys missing from the response leave the credential fields untouched. Fresh Credentials then
    // keep null, which callers treat as failure.
    String accessToken = StringUtils.getText(credentials.serverConfig.getJson(), getAccessTokenName());
    if (accessToken != null)
      credentials.accessToken = accessToken.toCharArray();
    String refreshToken = StringUtils.getText(credentials.serverConfig.getJson(), getRefreshTokenName());
    if (refreshToken != null)
    {
      credentials.refreshToken = refreshToken.toCharArray();
    }
    // Overwritten by every token response, including ones that carry no token.
    this.tokenJson = credentials.serverConfig.getJson();
  }

  /**
   * @return the tokenUri
   */
  public String getTokenUriString()
  {
    return tokenUri;
  }

  /**
   * True makes addAuthHeader skip computeToken. False forces a full login on the next header or
   * refresh call.
   */
  public void setConnected(boolean b)
  {
    this.connected = b;
  }

  /**
   * Lets ClientAuthMode add credentials to a request without knowing how that request is built.
   */
  private interface AuthRequestSink
  {
    void setHeader(String key, String value);

    void addParameter(String key, String value);
  }

  private enum ClientAuthMode
  {
    /**
     * Client credentials in a Basic Authorization header.
     */
    BASIC(true, false),
    /**
     * Client credentials as body parameters.
     */
    URL(false, true),
    /**
     * Both header and body parameters.
     */
    ALL(true, true);
    private boolean sendsHeader;
    private boolean sendsBodyParams;

    private ClientAuthMode(boolean sendsHeader, boolean sendsBodyParams)
    {
      this.sendsHeader = sendsHeader;
      this.sendsBodyParams = sendsBodyParams;
    }

    public void applyCredentials(AuthRequestSink sink, String clientID, String clientSecret)
    {
      if (this.sendsHeader)
      {
        sink.setHeader("Authorization",
            "Basic " + StringUtils.base64Encode(clientID + ':' + clientSecret));
      }
      if (this.sendsBodyParams)
      {
        sink.addParameter("client_id", clientID);
        // An empty secret is left out of the body but still goes into the header. Example: id
        // "abc" with secret "" encodes "abc:".
        if (!StringUtils.isEmpty(clientSecret))
        {
          sink.addParameter("client_secret", clientSecret);
        }
      }
    }

    /**
     * Matching ignores case. Null or any other text gives ALL.
     */
    public static ClientAuthMode fromString(String str)
    {
      if (BASIC.toString().equalsIgnoreCase(str))
        return BASIC;
      else if (URL.toString().equalsIgnoreCase(str))
        return URL;
      return ALL;
    }
  }
}
