package dratalix.jdbc.googlebigquery;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.fasterxml.jackson.databind.ObjectMapper;

import dratalix.jdbcx.googlebigquery.GoogleBigQueryDataSource;

/**
 * Starts the stand-in for BigQuery (stubs/start.sh) once for the tests that reach it, unless it is
 * already listening on 127.0.0.1:443, and asks it for tokens. The test JVM gets the hosts file and
 * trust store from the surefire configuration in pom.xml.
 */
public final class StandIn
{
  /** The driver's URL for the stand-in's project and dataset, without credentials. */
  public static final String URL = "jdbc:dratalix:googlebigquery:Project=p;Dataset=ds;readahead=0;createmap=Session;";

  private static boolean running;

  private StandIn()
  {
  }

  public static synchronized void start() throws Exception
  {
    if (running || listening()) {
      running = true;
      return;
    }
    Process process = new ProcessBuilder("bash", "stubs/start.sh")
      .redirectErrorStream(true)
      .redirectOutput(new File("target/standin.log"))
      .start();
    Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    for (int i = 0; i < 240 && !listening(); i++) {
      if (!process.isAlive()) {
        throw new IllegalStateException("The stand-in did not start: see target/standin.log");
      }
      Thread.sleep(500);
    }
    running = listening();
  }

  private static boolean listening()
  {
    try (Socket socket = new Socket("127.0.0.1", 443)) {
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  /** A data source for the stand-in's project and dataset, with the test client's refresh token. */
  public static GoogleBigQueryDataSource dataSource()
  {
    GoogleBigQueryDataSource ds = new GoogleBigQueryDataSource();
    ds.setProjectId("p");
    ds.setDatasetId("ds");
    ds.setClientId("test");
    ds.setClientSecret("secret");
    ds.setRefreshToken("rt-test");
    return ds;
  }

  /** A fresh access token from the refresh-token grant of the stand-in's test client. */
  public static String accessToken() throws Exception
  {
    start();
    HttpURLConnection http = (HttpURLConnection) new URL("https://accounts.google.com/o/oauth2/token").openConnection();
    http.setDoOutput(true);
    try (OutputStream out = http.getOutputStream()) {
      out.write("grant_type=refresh_token&refresh_token=rt-test&client_id=test&client_secret=secret"
        .getBytes(StandardCharsets.UTF_8));
    }
    try (InputStream in = http.getInputStream()) {
      return new ObjectMapper().readTree(in).path("access_token").asText();
    }
  }
}
