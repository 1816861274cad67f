/*
 * Obtains an OAuth2 access token for a service account by building and signing a JWT-bearer
 * assertion. generateAccessToken reads the account email and the key path from the connection
 * properties and serializes a header map and a claims map. It signs them with a private key from a
 * PKCS12 or JSON key file and posts the result to the token URI. The returned access_token is
 * stored and the authentication is marked connected. computeToken and refreshToken both run this
 * same flow, and resolveScope supplies the scope claim.
 */
package dratalix.jdbc.googlebigquery.adapter;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.auth.AuthContext;
import dratalix.phoenix6_00_1096.api.auth.AuthParam;
import dratalix.phoenix6_00_1096.api.auth.OAuth2Authentication;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.ResponseFormat;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.util6_00_000303.Base64Codec;

/**
 * The Class BigQueryServiceAccount will authenticate using service account private key.
 */
public class GoogleBigQueryServiceAccount extends OAuth2Authentication {
    /**
     * Private key store password.
     */
    private static final String keystorePassword = "notasecret";

    /**
     * Instantiates a new BigQuery service account.
     *
     * @param authHeader The auth header
     * @param authUrl The auth url
     * @param tokenUrl The token url
     * @param requestReuse The request reuse
     * @param secureResponse The secure response
     * @param subject The subject
     * @param audience The audience
     * @param tokenLifetime The token lifetime
     * @param authMethod The auth method
     * @param role The role
     * @param profile The profile
     * @param attributes The attributes
     * @param authParams The auth params
     * @param customOptions The custom options
     */
    public GoogleBigQueryServiceAccount(
            String authHeader,
            String authUrl,
            String tokenUrl,
            boolean requestReuse,
            boolean secureResponse,
            String subject,
            String audience,
            String tokenLifetime,
            String authMethod,
            String role,
            String profile,
            String[] attributes,
            AuthParam[] authParams,
            String[] customOptions) {
        super(authHeader,
                authUrl,
                tokenUrl,
                requestReuse,
                secureResponse,
                subject,
                audience,
                tokenLifetime,
                authMethod,
                role,
                profile,
                attributes,
                authParams,
                customOptions
        );
    }

    @Override
    public void computeToken(AuthContext session) {
        generateAccessToken(session);
    }

    @Override
    public void refreshToken(AuthContext authSession) {
        // A refresh builds and posts a new assertion just as the first login does, with no refresh
        // token involved.
        generateAccessToken(authSession);
    }

    /**
     * Generate access token for service account.
     *
     * @param authSession The authSession
     */
    private void generateAccessToken(AuthContext authSession) {
        TraceLogger2 tLog = ((RestSession) authSession).getLogger();
        ConnectionProperties props = authSession.getConfigProperties();
        String pkPath = props.getString("ServiceAccountPrivateKey");
        String email = props.getString("ServiceAccountEmail");
        // Both properties are required; a missing one raises error 10613 before any file is
        // opened.
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(pkPath)) {
            throw ErrorFactory.create(10613);
        }
        if (tLog.isFineLoggable()) {
            tLog.begin();
            tLog.addText("Service Account email", email);
            tLog.addText("Service Account Private Key", pkPath);
            tLog.log(Level.FINE, "GoogleBigQueryServiceAccountAuth.authenticate");
        }
        Map<String, Object> header = new HashMap<String, Object>();
        header.put("alg", "RS256");
        header.put("typ", "JWT");

        // iat and exp are whole seconds, so 5,999 ms gives iat 5 and exp 3605, one hour later.
        long cMilli = Calendar.getInstance().getTimeInMillis();

        Map<String, Object> claims = new HashMap<String, Object>();
        claims.put("iss", email);
        // The scope comes from resolveScope, which this class overrides.
        claims.put("scope", resolveScope(authSession));
        claims.put("aud", "https://www.googleapis.com/oauth2/v4/token");
        claims.put("iat", cMilli / 1000);
        claims.put("exp", (cMilli / 1000) + (60 * 60)); // expires in 1 hour

        /* Generate the JWT payload */
        PrivateKey pk;
        // The key file is opened for every key type and closed by try-with-resources. Only the
        // PKCS12 branch reads this stream, and a missing file raises an IOException that is
        // handled below.
        try (FileInputStream fis = new FileInputStream(pkPath)) {
            byte[] headerBytes = GoogleBigQueryJsonWebToken.convertMapToBytes(header);
            byte[] claimBytes = GoogleBigQueryJsonWebToken.convertMapToBytes(claims);

            // The signing input is the base64 header and the base64 claims joined by a dot.
            String signingString = new String(Base64Codec.encode(headerBytes)) + '.'
                    + new String(Base64Codec.encode(claimBytes));

            if (pkPath.endsWith(".p12")) {
                // The keystore password constant unlocks both the store and the entry under the
                // alias privatekey.
                KeyStore keystore = KeyStore.getInstance("PKCS12");
                keystore.load(fis, keystorePassword.toCharArray());
                pk = (PrivateKey) keystore.getKey("privatekey", keystorePassword.toCharArray());
            } else if (pkPath.endsWith(".json")) {
                // The JSON key file is read again, by path, inside GoogleBigQueryJsonWebToken.
                GoogleBigQueryJsonWebToken jwt = new GoogleBigQueryJsonWebToken(pkPath);
                pk = jwt.generatePrivateKeyFromJson();
            } else {
                pk = null;
            }
            byte[] signatureBytes = GoogleBigQueryJsonWebToken.getSignatureBytes(signingString, pk);

            // Appending the base64 signature completes the three-part header.claims.signature
            // token sent as the assertion.
            String strToSign = signingString + '.' + new String(Base64Codec.encode(signatureBytes));
            HttpPost httpPost = new HttpPost(getTokenUriString());
            httpPost.setHeader("User-Agent", "Example Corp GoogleBigQuery Driver" + " (gzip)");

            List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            // The JWT-bearer grant type has the token endpoint accept the signed assertion itself
            // as the credential.
            nvps.add(new BasicNameValuePair("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer"));
            nvps.add(new BasicNameValuePair("assertion", strToSign));

            if (tLog.isFineLoggable()) {
                tLog.begin();
                // Only a placeholder is logged, because the assertion alone is enough to obtain a
                // token.
                tLog.addText("Service account authentication Assertion", "<redacted>");
                tLog.log(Level.FINE, "GoogleBigQueryServiceAccountAuth.authenticate");
            }

            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            // The token is taken from the access_token field of the JSON reply and kept as a char
            // array.
            this.accessToken = ((RestSession) authSession).executeRequestWithMode(
                    httpPost,
                    RequestType.LOGIN,
                    null,
                    ResponseFormat.JSON,
                    "Service Account Authentication").getJsonBody().path("access_token").asText().toCharArray();
            if (tLog.isFineLoggable()) {
                tLog.begin();
                tLog.addMessage("Access token generated");
                tLog.log(Level.FINE, "GoogleBigQueryServiceAccountAuth.authenticate");
            }
            // The authentication counts as connected only after the token has been stored.
            this.setConnected(true);
        } catch (NoSuchAlgorithmException | CertificateException | KeyStoreException | UnrecoverableKeyException
                | IOException e) {
            // Key loading, signing and I/O failures all become error 10607, which carries the key
            // path and the cause's message.
            throw ErrorFactory.create(10607, new Object[] {pkPath, e.getMessage()});
        }

    }

    @Override
    public String resolveScope(AuthContext authSession) {
        ConnectionProperties props = authSession.getConfigProperties();
        // An empty or missing scope property falls back to the parent's scope, and any other value
        // is used as given.
        final String scopeAccepted = props.getString("scope");
        if (StringUtils.isEmpty(scopeAccepted)) {
            return super.resolveScope(authSession);
        }
        return scopeAccepted;
    }
}
