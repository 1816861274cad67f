package dratalix.jdbc.googlebigquery.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import dratalix.util6_00_000303.Base64Codec;

/**
 * The service-account assertion: built the way GoogleBigQueryServiceAccount builds it, it must be
 * a JWT whose RS256 signature verifies against the public half of the key file's key.
 */
class GoogleBigQueryJsonWebTokenTest {

    @Test
    void assertionFromJsonKeyFileVerifiesWithThePublicKey() throws Exception {
        File keyFile = new File(getClass().getResource("/serviceaccount/key.json").toURI());
        PrivateKey pk = new GoogleBigQueryJsonWebToken(keyFile.getPath()).generatePrivateKeyFromJson();

        Map<String, Object> header = new LinkedHashMap<String, Object>();
        header.put("alg", "RS256");
        header.put("typ", "JWT");
        Map<String, Object> claims = new LinkedHashMap<String, Object>();
        claims.put("iss", "sa@p.iam.gserviceaccount.com");
        claims.put("scope", "https://www.googleapis.com/auth/bigquery");
        claims.put("iat", Long.valueOf(1000L));
        claims.put("exp", Long.valueOf(4600L));
        String signingInput = new String(Base64Codec.encode(GoogleBigQueryJsonWebToken.convertMapToBytes(header))) + '.'
            + new String(Base64Codec.encode(GoogleBigQueryJsonWebToken.convertMapToBytes(claims)));
        String jwt = signingInput + '.'
            + new String(Base64Codec.encode(GoogleBigQueryJsonWebToken.getSignatureBytes(signingInput, pk)));

        String[] parts = jwt.split("\\.");
        assertEquals(3, parts.length);
        for (String part : parts)
            assertFalse(part.contains("=") || part.contains("+") || part.contains("/"), part);
        JsonNode decodedClaims = new ObjectMapper().readTree(Base64.getUrlDecoder().decode(parts[1]));
        assertEquals(4600L, decodedClaims.path("exp").asLong());
        assertEquals("RS256", new ObjectMapper().readTree(Base64.getUrlDecoder().decode(parts[0])).path("alg").asText());

        String pem = new String(Files.readAllBytes(new File(getClass().getResource("/serviceaccount/key.pub.pem").toURI()).toPath()),
            StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----|\\s", "");
        PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pem)));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(pub);
        verifier.update(signingInput.getBytes(StandardCharsets.US_ASCII));
        assertTrue(verifier.verify(Base64.getUrlDecoder().decode(parts[2])));
    }
}
