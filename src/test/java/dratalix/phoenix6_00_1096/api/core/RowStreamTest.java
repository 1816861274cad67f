/*
 * Uses RowStream as the response consumer of an Apache HttpClient call. A local HttpServer answers
 * 404 with a gzip-compressed JSON error. After the client has released the response, the stream
 * must still hold the decompressed body.
 */
package dratalix.phoenix6_00_1096.api.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import dratalix.util6_00_000303.ContentReadException;

class RowStreamTest {

    @Test
    void bodyIsKeptAfterTheClientReleasesTheResponse() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            // A length of 0 makes HttpServer send the body chunked, of any length.
            exchange.sendResponseHeaders(404, 0);
            // Closing the GZIPOutputStream writes the gzip trailer and closes the exchange body,
            // which ends the response.
            try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
                out.write("{\"error\":{\"message\":\"Not found\"}}".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        RowStream stream = new RowStream(false);
        // Before any response has been consumed, reading from the stream throws
        // ContentReadException.
        assertThrows(ContentReadException.class, () -> stream.getBytes(-1));
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
            HttpGet get = new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/x");
            // Advertising gzip lets the client decompress the body before RowStream sees it.
            get.setHeader("Accept-Encoding", "gzip,x-gzip,deflate");
            CloseableHttpResponse response = client.execute(get, stream, null);
            assertEquals(404, response.getStatusLine().getStatusCode());
        } finally {
            server.stop(0);
        }
        // decompressed, readable as a stream, and its head is there for the action rules
        assertEquals("{\"error\":{\"message\":\"Not found\"}}", stream.toString());
        // getBytes(5) returns the first five bytes without consuming them, so read still returns
        // '{'. A later getBytes(4) gives exactly four bytes.
        assertArrayEquals("{\"err".getBytes(StandardCharsets.UTF_8), stream.getBytes(5));
        assertEquals('{', stream.read());
        assertEquals(4, stream.getBytes(4).length);
    }
}
