/*
 * Stand-in for BigQuery: a small HTTPS server that answers the REST requests the driver makes
 * (jobs, query results, project/dataset/table listing) and Google's OAuth token endpoints, so the
 * driver can be run and tested on a machine without network. The SQL runs on an embedded H2
 * database (see Warehouse). It is not part of the driver.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class BigQueryStandIn {
    static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern BQ = Pattern.compile(
            "/bigquery/v2/projects(?:/([^/]+)(?:/(jobs|queries|datasets)(?:/([^/]+)(?:/tables(?:/([^/]+))?)?)?)?)?");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Properties config;
    private final Warehouse warehouse;
    private final List<PublicKey> jwtKeys = new ArrayList<>();
    /** Access tokens issued, with the time (ms) they expire. */
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    /** Refresh tokens issued or configured, with the client id they belong to. */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final long tokenSeconds;

    BigQueryStandIn(Properties config, Path base) throws Exception {
        this.config = config;
        this.tokenSeconds = Long.parseLong(config.getProperty("tokenseconds", "3600"));
        for (String name : config.stringPropertyNames()) {
            if (name.startsWith("refreshtoken.")) {
                refreshTokens.put(name.substring(13), config.getProperty(name));
            } else if (name.startsWith("jwtkey")) {
                jwtKeys.add(readPublicKey(base.resolve(config.getProperty(name))));
            }
        }
        warehouse = new Warehouse(config.getProperty("project", "p"));
    }

    /**
     * Usage: BigQueryStandIn [config.properties] [data.sql]. The config names the port, the key store
     * with the TLS certificate, the project, the OAuth clients, refresh tokens, authorization codes
     * and the public keys that service-account JWTs are checked against.
     */
    public static void main(String[] args) throws Exception {
        Path configFile = Path.of(args.length > 0 ? args[0] : "stubs/standin.properties");
        Properties config = new Properties();
        try (InputStream in = Files.newInputStream(configFile)) {
            config.load(in);
        }
        Path base = configFile.toAbsolutePath().getParent();
        BigQueryStandIn standIn = new BigQueryStandIn(config, base);
        if (args.length > 1) {
            standIn.warehouse.load(Files.readString(Path.of(args[1])));
        }
        int port = Integer.parseInt(config.getProperty("port", "443"));
        InetSocketAddress address = new InetSocketAddress(config.getProperty("host", "127.0.0.1"), port);
        HttpServer server;
        String keyStore = config.getProperty("keystore");
        if (keyStore != null) {
            HttpsServer https = HttpsServer.create(address, 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(base.resolve(keyStore),
                    config.getProperty("keystorepassword", "changeit").toCharArray())));
            server = https;
        } else {
            server = HttpServer.create(address, 50);
        }
        server.createContext("/", standIn::handle);
        server.start();
        System.out.println("BigQuery stand-in listening on " + address + (keyStore != null ? " (TLS)" : ""));
    }

    private static SSLContext sslContext(Path keyStoreFile, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile.toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Reads a PEM public key or certificate. */
    static PublicKey readPublicKey(Path file) throws Exception {
        String pem = Files.readString(file);
        if (pem.contains("BEGIN CERTIFICATE")) {
            try (InputStream in = Files.newInputStream(file)) {
                return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
            }
        }
        String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(body)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (Exception e) {
            reply = error(500, "INTERNAL", String.valueOf(e));
        }
        byte[] body = JSON.writeValueAsBytes(reply.body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        if (path.equals("/o/oauth2/token") && method.equals("POST")) {
            return tokenGrant(parseForm(readBody(exchange)), exchange.getRequestHeaders().getFirst("Authorization"));
        }
        if (path.equals("/oauth2/v4/token") && method.equals("POST")) {
            return jwtGrant(parseForm(readBody(exchange)));
        }
        if (path.equals("/o/oauth2/revoke")) {
            Map<String, String> form = method.equals("POST") ? parseForm(readBody(exchange)) : query;
            String token = form.getOrDefault("token", query.get("token"));
            // Only the named token is removed. Google's revoke endpoint also revokes the refresh
            // token that belongs to a revoked access token.
            boolean known = token != null
                    && (accessTokens.remove(token) != null | refreshTokens.remove(token) != null);
            return known ? new Reply(200, JSON.createObjectNode()) : oauthError("invalid_token", "Token is not valid");
        }
        Matcher m = BQ.matcher(path);
        if (!m.matches()) {
            return error(404, "NOT_FOUND", "Not found: URL " + path);
        }
        if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return error(401, "UNAUTHENTICATED", "Request is missing required authentication credential or the credential is invalid.");
        }
        String project = m.group(1);
        String collection = m.group(2);
        String id = m.group(3);
        String table = m.group(4);
        if (project != null && !project.equals(warehouse.project)) {
            return error(404, "NOT_FOUND", "Not found: Project " + project);
        }
        if (method.equals("POST") && "jobs".equals(collection) && id == null) {
            return warehouse.insertJob(JSON.readTree(readBody(exchange)));
        }
        if (method.equals("POST") && "queries".equals(collection) && id == null) {
            return warehouse.query(JSON.readTree(readBody(exchange)));
        }
        if (!method.equals("GET")) {
            return error(405, "METHOD_NOT_ALLOWED", "Method not allowed: " + method + " " + path);
        }
        if ("queries".equals(collection) && id != null) {
            return warehouse.queryResults(id, query);
        }
        if (project == null) {
            return list("bigquery#projectList", "projects", warehouse.projects(), query);
        }
        if ("datasets".equals(collection) && id == null) {
            return list("bigquery#datasetList", "datasets", warehouse.datasets(), query);
        }
        if ("datasets".equals(collection) && table == null) {
            return list("bigquery#tableList", "tables", warehouse.tables(id), query);
        }
        if ("datasets".equals(collection)) {
            return warehouse.table(id, table);
        }
        return error(404, "NOT_FOUND", "Not found: URL " + path);
    }

    /** One page of a listing, with maxResults and pageToken as BigQuery pages its lists. */
    static Reply list(String kind, String name, List<ObjectNode> items, Map<String, String> query) {
        int max = Integer.parseInt(query.getOrDefault("maxResults", "1000"));
        int from = query.containsKey("pageToken") ? Warehouse.offsetOf(query.get("pageToken")) : 0;
        ObjectNode body = JSON.createObjectNode().put("kind", kind);
        int to = Math.min(items.size(), from + max);
        if (to < items.size()) {
            body.put("nextPageToken", Warehouse.tokenOf(to));
        }
        ArrayNode page = body.putArray(name);
        page.addAll(items.subList(Math.min(from, to), to));
        body.put("totalItems", items.size());
        return new Reply(200, body);
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Bearer ")) {
            return false;
        }
        Long expires = accessTokens.get(header.substring(7).trim());
        return expires != null && expires > System.currentTimeMillis();
    }

    private Reply issue(String refreshToken) {
        String token = "ya-" + randomId(24);
        accessTokens.put(token, System.currentTimeMillis() + tokenSeconds * 1000);
        ObjectNode body = JSON.createObjectNode()
                .put("access_token", token)
                .put("token_type", "Bearer")
                .put("expires_in", tokenSeconds)
                .put("scope", "https://www.googleapis.com/auth/bigquery");
        if (refreshToken != null) {
            body.put("refresh_token", refreshToken);
        }
        return new Reply(200, body);
    }

    /** The refresh-token and authorization-code grants; the client may authenticate in the body or the header. */
    private Reply tokenGrant(Map<String, String> form, String authorization) {
        String clientId = form.get("client_id");
        String secret = form.get("client_secret");
        if (authorization != null) {
            String[] pair = new String(Base64.getDecoder().decode(authorization.replaceFirst("^Basic ", "").trim()),
                    StandardCharsets.UTF_8).split(":", 2);
            clientId = pair[0];
            secret = pair.length > 1 ? pair[1] : secret;
        }
        String expected = clientId == null ? null : config.getProperty("client." + clientId);
        if (expected == null || (!expected.isEmpty() && !expected.equals(secret))) {
            return new Reply(401, JSON.createObjectNode().put("error", "invalid_client")
                    .put("error_description", "The OAuth client was not found."));
        }
        String grant = form.getOrDefault("grant_type", "");
        if (grant.equals("refresh_token")) {
            String refreshToken = form.get("refresh_token");
            if (refreshToken == null || !clientId.equals(refreshTokens.get(refreshToken))) {
                return oauthError("invalid_grant", "Token has been expired or revoked.");
            }
            return issue(null);
        }
        if (grant.equals("authorization_code")) {
            String code = form.get("code");
            // Codes come from the config and are never used up, so the same code can be exchanged
            // again and again, each time for a new refresh token. Google accepts an authorization
            // code only once.
            if (code == null || !clientId.equals(config.getProperty("authcode." + code))) {
                return oauthError("invalid_grant", "Malformed auth code.");
            }
            String refreshToken = "rt-" + randomId(16);
            refreshTokens.put(refreshToken, clientId);
            return issue(refreshToken);
        }
        return oauthError("unsupported_grant_type", "Invalid grant_type: " + grant);
    }

    /** The service-account grant: an RS256 JWT signed by one of the configured keys. */
    private Reply jwtGrant(Map<String, String> form) throws Exception {
        if (!"urn:ietf:params:oauth:grant-type:jwt-bearer".equals(form.get("grant_type"))) {
            return oauthError("unsupported_grant_type", "Invalid grant_type: " + form.get("grant_type"));
        }
        String[] parts = form.getOrDefault("assertion", "").split("\\.");
        if (parts.length != 3) {
            return oauthError("invalid_grant", "Invalid JWT: Token must be a short-lived token and in a reasonable timeframe");
        }
        JsonNode header = JSON.readTree(decodeBase64Url(parts[0]));
        JsonNode claims = JSON.readTree(decodeBase64Url(parts[1]));
        if (!"RS256".equals(header.path("alg").asText())) {
            return oauthError("invalid_grant", "Invalid JWT: unsupported algorithm");
        }
        boolean signed = false;
        for (PublicKey key : jwtKeys) {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            try {
                signed |= signature.verify(decodeBase64Url(parts[2]));
            } catch (SignatureException e) {
                // a signature of another key's length: not this key's
            }
        }
        if (!signed) {
            return oauthError("invalid_grant", "Invalid JWT Signature.");
        }
        long now = System.currentTimeMillis() / 1000;
        // Only the presence of iss, scope and aud is checked, not the value of aud, and exp may
        // lie any distance ahead. Google requires aud to name its token endpoint and exp to be at
        // most an hour after iat.
        if (!claims.hasNonNull("iss") || !claims.hasNonNull("scope") || !claims.hasNonNull("aud")
                || claims.path("exp").asLong() <= now || claims.path("iat").asLong() > now + 300) {
            return oauthError("invalid_grant", "Invalid JWT: Token must be a short-lived token and in a reasonable timeframe");
        }
        return issue(null);
    }

    static byte[] decodeBase64Url(String text) {
        return Base64.getUrlDecoder().decode(text.replace('+', '-').replace('/', '_').replace("=", ""));
    }

    static String randomId(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static Reply oauthError(String error, String description) {
        return new Reply(400, JSON.createObjectNode().put("error", error).put("error_description", description));
    }

    /** An error as BigQuery reports one. */
    static Reply error(int code, String status, String message) {
        ObjectNode body = JSON.createObjectNode();
        ObjectNode error = body.putObject("error").put("code", code).put("message", message);
        error.putArray("errors").addObject().put("message", message)
                .put("reason", code == 400 ? "invalidQuery" : code == 401 ? "required" : "notFound");
        error.put("status", status);
        return new Reply(code, body);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** A status and a JSON body. */
    static final class Reply {
        final int status;
        final JsonNode body;

        Reply(int status, JsonNode body) {
            this.status = status;
            this.body = body;
        }
    }
}
