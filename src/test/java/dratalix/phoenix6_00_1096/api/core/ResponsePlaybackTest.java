/*
 * Replays recorded HTTP exchanges from a file instead of the network. snapshot writes a file in
 * the recorder's layout. ResponseSource reads it back as a status line, headers and body.
 * ApiResponse picks the format, parses JSON and derives the retry delay and expiry from the
 * headers. Further tests cover streamed and empty bodies and which responses ResponseCache keeps
 * within its size limit.
 */
package dratalix.phoenix6_00_1096.api.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResponsePlaybackTest {

    /**
     * JUnit injects a fresh directory per test. snapshot always writes snapshot.00000 there, so
     * each call replaces the previous file.
     */
    @TempDir
    Path dir;

    /**
     * A snapshot as debugrecord writes it: the request body bytes become chars 0-255, and the whole
     * header text is encoded by StringUtils.toBytes; the response body follows raw.
     */
    private File snapshot(String id, String responseHeaders, String body) throws IOException {
        // The request body contains a blank-line sequence and a two-byte UTF-8 character. Only the
        // byte count written before it tells where it ends.
        byte[] requestBody = "{\"q\":\"a\r\n\r\né\"}".getBytes(StandardCharsets.UTF_8);
        // The first line starts with the recording id that ResponseSource reports and checks.
        StringBuilder out = new StringBuilder(id + " 2026-12-17T07:00:00.000+0000 2\r\n");
        out.append("POST https://www.googleapis.com/bigquery/v2/projects/p/jobs\r\n# Operation=SELECT\r\n");
        out.append("Content-Type=application/json\r\n").append(requestBody.length).append("\r\n");
        for (byte b : requestBody)
            out.append((char) (b & 0xff));
        // The blank line closes the request part. The status line and response headers follow, and
        // a final CRLF ends the headers.
        out.append("\r\n\r\n200 HTTP/1.1 OK\r\n").append(responseHeaders).append("\r\n");
        File file = dir.resolve("snapshot.00000").toFile();
        Files.write(file.toPath(), StringUtils.toBytes(out));
        // The body is appended raw in a second write, so it does not pass through
        // StringUtils.toBytes.
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
        return file;
    }

    @Test
    void playedBackSnapshotBecomesAJsonResponse() throws Exception {
        File file = snapshot("rec-1", "Content-Type=application/json; charset=UTF-8\r\nCache-Control=max-age=60\r\nRetry-After=3\r\n",
            "{\"jobReference\":{\"jobId\":\"j1\"},\"rows\":[]}");
        HttpPost request = new HttpPost("https://www.googleapis.com/bigquery/v2/projects/p/jobs");
        RowStream stream = new RowStream(false);
        ResponseSource source = new ResponseSource(request, stream, file, null);
        assertEquals("rec-1", source.getSnapshotId());
        assertEquals(200, source.getStatusLine().getStatusCode());

        ApiResponse response = new ApiResponse(null, request, source, stream, 5L, ResponseFormat.AUTO);
        // With AUTO, the JSON Content-Type header selects the JSON format.
        assertEquals(ResponseFormat.JSON, response.getFormat());
        assertEquals("j1", StringUtils.getText(response.getJson(), "jobReference/jobId"));
        // Retry-After=3 is in seconds, giving a delay of 3000 ms.
        assertEquals(3000L, response.getRetryDelay());
        assertFalse(response.isExpired(System.currentTimeMillis()));
        // max-age=60 makes the response expire 60 s after it was read. Now is within that window;
        // now + 61000 ms is past it.
        assertTrue(response.isExpired(System.currentTimeMillis() + 61000L));
        // the body stays readable as a stream after it was parsed
        assertEquals('{', response.getContentStream().read());

        // a snapshot of another recording is refused
        assertThrows(IOException.class, () -> new ResponseSource(request, new RowStream(false), file, "rec-2"));
    }

    @Test
    void streamedFormatsAreNotParsedAndEmptyBodiesAreEmpty() throws Exception {
        HttpGet request = new HttpGet("https://www.googleapis.com/bigquery/v2/projects/p/queries/j1");
        RowStream stream = new RowStream(true);
        ApiResponse streamed = new ApiResponse(null, request,
            new ResponseSource(request, stream, snapshot("r", "Content-Type=application/json\r\n", "{\"rows\":[1]}"), null),
            stream, 1L, ResponseFormat.STREAM_JSON);
        assertEquals(ResponseFormat.STREAM_JSON, streamed.getFormat());
        // A streamed format keeps the body raw: no JSON tree is built, and getBody returns the
        // first bytes unchanged.
        assertNull(streamed.getJson());
        assertEquals("{\"r", new String(streamed.getBody().getBytes(3), StandardCharsets.UTF_8));

        RowStream empty = new RowStream(false);
        // An empty body gives EMPTY even though JSON was requested.
        assertEquals(ResponseFormat.EMPTY, new ApiResponse(null, request,
            new ResponseSource(request, empty, snapshot("r", "", ""), null), empty, 1L, ResponseFormat.JSON).getFormat());
    }

    @Test
    void cacheKeepsApiGetResponsesWithinItsSize() throws Exception {
        HttpGet get = new HttpGet("https://www.googleapis.com/bigquery/v2/projects");
        RowStream stream = new RowStream(false);
        ApiResponse response = new ApiResponse(null, get,
            new ResponseSource(get, stream, snapshot("r", "Content-Type=application/json\r\n", "{\"a\":1}"), null),
            stream, 1L, ResponseFormat.JSON);

        ResponseCache cache = new ResponseCache(100L, null);
        // A LOGIN response is not stored, so the lookup misses. An API response for the same GET
        // is stored and returned as the same instance.
        cache.store(RequestType.LOGIN, get, response);
        assertNull(cache.lookup(get));
        cache.store(RequestType.API, get, response);
        assertSame(response, cache.lookup(get));
        assertFalse(cache.isPinned());

        // A size limit of 3 is below the 7-byte body {"a":1}, so nothing is stored and the cache
        // reports itself as pinned.
        ResponseCache small = new ResponseCache(3L, 0);
        small.store(RequestType.API, get, response);
        assertNull(small.lookup(get));
        assertTrue(small.isPinned());
    }
}
