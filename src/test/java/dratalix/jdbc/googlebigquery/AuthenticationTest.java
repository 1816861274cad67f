/*
 * Opens connections with the driver's authentication methods and checks each one by counting the
 * three rows of ds.alltypes. One count helper opens and closes a connection for a string of URL
 * options, and the other reuses an open connection. The service account key is tried both as the
 * JSON key file from the test resources and as a PKCS#12 file that the test builds by running
 * openssl, so that test needs openssl on the path. The failure cases check the driver's message
 * prefix and the text of a refused grant.
 */
package dratalix.jdbc.googlebigquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Connects with each authentication method of the driver to the stand-in. The access token and the
 * refresh-token grant are what the other end-to-end tests connect with.
 */
class AuthenticationTest
{
  /**
   * A JSON service account key whose private_key field holds the PEM key that the P12 test reuses.
   */
  private static final String KEY = "src/test/resources/serviceaccount/key.json";

  @BeforeAll
  static void standIn() throws Exception
  {
    StandIn.start();
  }

  /** Counts the rows of the stand-in's table through a new connection. */
  private static int count(String options) throws SQLException
  {
    try (Connection c = DriverManager.getConnection(StandIn.URL + options)) {
      return count(c);
    }
  }

  private static int count(Connection c) throws SQLException
  {
    ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM ds.alltypes");
    assertTrue(rs.next());
    return rs.getInt(1);
  }

  @Test
  void aRevokedTokenIsRenewedWithTheRefreshToken() throws Exception
  {
    String token = StandIn.accessToken();
    // AccessToken is used first, while ClientId, ClientSecret and RefreshToken let the driver get
    // a new token once that one is refused.
    try (Connection c = DriverManager.getConnection(StandIn.URL
      + "AccessToken=" + token + ";ClientId=test;ClientSecret=secret;RefreshToken=rt-test")) {
      assertEquals(3, count(c));
      // Revokes the token by posting token=... as the request body to the OAuth2 revoke endpoint,
      // and a 200 answer confirms it.
      HttpURLConnection http = (HttpURLConnection) new URL("https://accounts.google.com/o/oauth2/revoke").openConnection();
      http.setDoOutput(true);
      try (OutputStream out = http.getOutputStream()) {
        out.write(("token=" + token).getBytes(StandardCharsets.UTF_8));
      }
      assertEquals(200, http.getResponseCode());
      // the stand-in answers 401 to the revoked token: the driver gets a fresh one and goes on
      assertEquals(3, count(c));
    }
  }

  @Test
  void serviceAccountKeyInJsonAndP12Form(@TempDir Path dir) throws Exception
  {
    String sa = "AuthenticationMethod=ServiceAccount;ServiceAccountEmail=sa@p.example.com;ServiceAccountPrivateKey=";
    // ServiceAccountPrivateKey takes the path of a key file, here the JSON one.
    assertEquals(3, count(sa + new File(KEY).getAbsolutePath()));

    Path pem = dir.resolve("key.pem");
    Path crt = dir.resolve("key.crt");
    Path p12 = dir.resolve("key.p12");
    // Takes the PEM private key out of the JSON file so that openssl can wrap the same key into a
    // P12 file.
    Files.writeString(pem, new ObjectMapper().readTree(new File(KEY)).path("private_key").asText());
    // pkcs12 -export bundles a certificate with the key, so a self-signed certificate valid for
    // one day is made first.
    openssl("req", "-x509", "-new", "-key", pem.toString(), "-subj", "/CN=sa", "-days", "1", "-out", crt.toString());
    // The URL names neither the alias nor the store password chosen here, so the connection below
    // only succeeds if the driver opens the P12 file with these same values.
    openssl("pkcs12", "-export", "-in", crt.toString(), "-inkey", pem.toString(), "-name", "privatekey",
      "-passout", "pass:notasecret", "-out", p12.toString());
    // The same option now takes the P12 path, so the driver tells the two forms apart without any
    // further option.
    assertEquals(3, count(sa + p12));
  }

  private static void openssl(String... args) throws Exception
  {
    // Builds the command line as openssl followed by the given arguments.
    String[] command = new String[args.length + 1];
    command[0] = "openssl";
    System.arraycopy(args, 0, command, 1, args.length);
    // Stderr is merged into stdout and all of it is read before waitFor, so a full pipe cannot
    // stall the process and openssl's output ends up in the failure message.
    Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, p.waitFor(), out);
  }

  @Test
  void aMissingOrRefusedCredentialGivesTheDriversMessage()
  {
    // OAuth2 with no token given at all.
    SQLException missing = assertThrows(SQLException.class, () -> count("AuthenticationMethod=OAuth2"));
    assertTrue(missing.getMessage().startsWith("[dratalix]"), missing.getMessage());
    // A token that is not accepted.
    SQLException refused = assertThrows(SQLException.class, () -> count("AuthenticationMethod=OAuth2;AccessToken=nosuchtoken"));
    assertTrue(refused.getMessage().startsWith("[dratalix]"), refused.getMessage());
    SQLException badGrant = assertThrows(SQLException.class,
      () -> count("ClientId=test;ClientSecret=secret;RefreshToken=rt-nosuch"));
    // A refresh token rejected by the token endpoint brings the endpoint's reason into the
    // message, which contains revoked.
    assertTrue(badGrant.getMessage().contains("revoked"), badGrant.getMessage());
  }
}
