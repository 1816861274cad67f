package dratalix.jdbc.googlebigquery.adapter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.util6_00_000303.Base64Util;
import dratalix.util6_00_000303.DecodeException;

public class GoogleBigQueryJsonWebToken {

	public static final String ALGORITHM = "alg";
	public static final String TYPE = "typ";
	public static final String ISSUER = "iss";
	public static final String SCOPE = "scope";
	public static final String AUDIENCE = "aud";
	public static final String EXPIRATION = "exp";
	public static final String ISSUED_AT = "iat";
	public static final String PRIVATE_KEY_FIELD = "private_key";
	public static final String TOKEN_URL = "https://www.googleapis.com/oauth2/v4/token";
	public static final String JWT_GRANT_TYPE = "urn:ietf:params:oauth:grant-type:jwt-bearer";

	private final String keyFilePath;

	public GoogleBigQueryJsonWebToken(String keyFilePath) {
		this.keyFilePath = keyFilePath;
	}

	public PrivateKey generatePrivateKeyFromJson() {
		try {
			try (InputStream input = new FileInputStream(this.keyFilePath);
					JsonParser parser = new JsonFactory().createParser(input);) {
				parser.setCodec(StringUtils.OBJECT_MAPPER);
				JsonNode rootNode = parser.readValueAsTree();
				byte[] decodedKey = this.decodePrivateKeyContent(rootNode.path(PRIVATE_KEY_FIELD).asText());
				if (decodedKey == null) {
					throw new InvalidKeySpecException("No private key found in key file");
				}
				PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(decodedKey);
				KeyFactory factory = KeyFactory.getInstance("RSA");
				return factory.generatePrivate(encodedKeySpec);
			}
		} catch (GeneralSecurityException exp) {
			throw ErrorFactory.create(10606, new Object[]{this.keyFilePath, exp});
		} catch (IOException exp) {
			throw ErrorFactory.create(10607, new Object[]{this.keyFilePath, exp});
		}
	}

	private static final Pattern BEGIN_PATTERN = Pattern.compile("-----BEGIN ([A-Z ]+)-----");
	private static final Pattern END_PATTERN = Pattern.compile("-----END ([A-Z ]+)-----");

	public byte[] decodePrivateKeyContent(String keyContent) {
		String endMarker = null;
		StringBuilder base64PrivateKeyBuilder = null;

		BufferedReader reader = new BufferedReader(new StringReader(keyContent));
		String line;

		do {
			try {
				line = reader.readLine();
			} catch (IOException exp) {
				throw ErrorFactory.create(10608, new Object[]{this.keyFilePath, exp});
			}

			if (line == null) {
				return null;
			}

			if (base64PrivateKeyBuilder == null) {
				Matcher beginMatcher = BEGIN_PATTERN.matcher(line);
				if (beginMatcher.matches()) {
					String foundMarker = beginMatcher.group(1);
					if ("PRIVATE KEY".equals(foundMarker)) {
						endMarker = foundMarker;
						base64PrivateKeyBuilder = new StringBuilder();
					}
				}
			} else {
				Matcher endMatcher = END_PATTERN.matcher(line);
				if (!endMatcher.matches() || !endMatcher.group(1).equals(endMarker)) {
					base64PrivateKeyBuilder.append(line);
				} else {
					try {
						return Base64Util.decode(base64PrivateKeyBuilder.toString().toCharArray());
					} catch (DecodeException exp) {
						throw ErrorFactory.create(10609, new Object[]{this.keyFilePath, exp});
					}
				}
			}
		} while (true);
	}

	public static byte[] getSignatureBytes(String rawToken, PrivateKey privateKey) {
		byte[] signUsingBytes = rawToken.getBytes();

		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(privateKey);
			signature.update(signUsingBytes);
			return signature.sign();
		} catch (GeneralSecurityException exp) {
			throw ErrorFactory.create(10612, new Object[]{exp});
		}
	}

	public static byte[] convertMapToBytes(Map<String, Object> m) {
		JsonFactory jfactory = new JsonFactory();
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		try (JsonGenerator jGenerator = jfactory.createGenerator(bOut, JsonEncoding.UTF8);) {
			jGenerator.writeStartObject();
			for (Map.Entry<String, Object> entry : m.entrySet()) {
				jGenerator.writeFieldName(entry.getKey());
				Object value = entry.getValue();
				if (value instanceof Long) {
					jGenerator.writeNumber((Long)value);
				} else {
					jGenerator.writeString((String)value);
				}
			}
			jGenerator.writeEndObject();
			jGenerator.flush();
		} catch (IOException exp) {
			throw ErrorFactory.create(10611, new Object[]{exp});
		}
		return bOut.toByteArray();
	}
}
