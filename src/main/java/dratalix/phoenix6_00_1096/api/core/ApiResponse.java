package dratalix.phoenix6_00_1096.api.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import com.fasterxml.jackson.databind.JsonNode;
import org.apache.http.Header;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.DateUtils;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;

/**
 * One response of the REST service: status line, caching headers, the body (kept in a RowStream)
 * and the format the body is read in. JSON bodies are parsed when the response is built, so a
 * body that is not JSON fails here rather than later.
 */
public class ApiResponse implements RestResponse {

    private final HttpRequestBase request;
    private final StatusLine status;
    private final RowStream body;
    private final long duration;
    private final ResponseFormat format;
    private final String eTag;
    private final long expires;
    private final long retryDelay;
    private JsonNode json;

    /**
     * @param requested The format asked for; AUTO takes it from the Content-Type header. An HTML
     *                  body gives the driver's html error format, a text/plain one (under AUTO)
     *                  its plain text format, and an empty body EMPTY.
     */
    public ApiResponse(RestSession session, HttpRequestBase request, CloseableHttpResponse response,
            RowStream body, long duration, ResponseFormat requested) throws IOException {
        this.request = request;
        this.status = response.getStatusLine();
        this.body = body;
        this.duration = duration;

        long now = System.currentTimeMillis();
        this.eTag = headerValue(response.getFirstHeader("ETag"));
        this.expires = expiryTime(response, now);
        this.retryDelay = retryDelay(headerValue(response.getFirstHeader("Retry-After")), now);

        String type = headerValue(response.getFirstHeader("Content-Type"));
        type = type == null ? "" : type.toLowerCase();
        if (body.size() == 0) {
            this.format = ResponseFormat.EMPTY;
        } else if (type.contains("html")) {
            this.format = session.getDriver().getHtmlErrorResponse();
        } else if (requested != ResponseFormat.AUTO) {
            this.format = requested;
        } else if (type.contains("json")) {
            this.format = ResponseFormat.JSON;
        } else if (type.contains("xml")) {
            this.format = ResponseFormat.XML;
        } else if (type.contains("csv")) {
            this.format = ResponseFormat.CSV;
        } else if (type.contains("yaml")) {
            this.format = ResponseFormat.YAML;
        } else if (type.startsWith("text/plain")) {
            this.format = session.getDriver().getPlainTextResponse();
        } else {
            this.format = ResponseFormat.TEXT;
        }

        if (this.format == ResponseFormat.JSON)
            this.json = StringUtils.MAPPER.readTree(body.getBytes(-1));
    }

    private static String headerValue(Header header) {
        return header == null ? null : header.getValue();
    }

    /**
     * The time the response stops being fresh: from Cache-Control max-age, else Expires, else now.
     */
    private static long expiryTime(CloseableHttpResponse response, long now) {
        String control = headerValue(response.getFirstHeader("Cache-Control"));
        if (control != null) {
            for (String part : control.split(",")) {
                part = part.trim();
                if (part.equals("no-cache") || part.equals("no-store"))
                    return now;
                if (part.startsWith("max-age="))
                    return now + 1000L * Long.parseLong(part.substring(8).trim());
            }
        }
        String expires = headerValue(response.getFirstHeader("Expires"));
        Date date = expires == null ? null : DateUtils.parseDate(expires);
        return date == null ? now : date.getTime();
    }

    /**
     * Milliseconds to wait from a Retry-After header in seconds or as an HTTP date; 1000 without one.
     */
    private static long retryDelay(String retryAfter, long now) {
        if (retryAfter == null)
            return 1000L;
        if (retryAfter.trim().matches("\\d+"))
            return 1000L * Long.parseLong(retryAfter.trim());
        Date date = DateUtils.parseDate(retryAfter);
        return date == null ? 1000L : Math.max(0L, date.getTime() - now);
    }

    @Override
    public ProtocolVersion getProtocolVersion() {
        return status.getProtocolVersion();
    }

    @Override
    public int getStatusCode() {
        return status.getStatusCode();
    }

    @Override
    public String getReasonPhrase() {
        return status.getReasonPhrase();
    }

    /** The status line, e.g. "HTTP/1.1 400 Bad Request". */
    @Override
    public String toString() {
        return status.toString();
    }

    @Override
    public ResponseFormat getFormat() {
        return format;
    }

    /**
     * The parsed body of a JSON response, else null.
     */
    @Override
    public JsonNode getJson() {
        return json;
    }

    public JsonNode getJsonBody() {
        return getJson();
    }

    /**
     * The JSON that the {path} parts of an action rule's message are taken from.
     */
    public JsonNode getDetailJson() {
        return getJson();
    }

    public RowStream getBody() {
        return body;
    }

    public InputStream getContent() {
        return body;
    }

    public InputStream getContentStream() {
        return body;
    }

    public String getText() {
        return body.toString();
    }

    public int getSize() {
        return body.size();
    }

    /**
     * True when the body is not parsed JSON, so JSON paths can't be applied to it.
     */
    public boolean isRaw() {
        return json == null;
    }

    public long getDuration() {
        return duration;
    }

    public String getETag() {
        return eTag;
    }

    public boolean isExpired(long time) {
        return time >= expires;
    }

    public long getRetryDelay() {
        return retryDelay;
    }

    /**
     * Drops the parsed body, so the response yields no rows.
     */
    public void clearRows() {
        json = null;
    }

    /**
     * The failure that an ERROR response stands for, or null for any other format.
     */
    public ConversionException getError() {
        return format == ResponseFormat.ERROR ? ErrorFactory.httpFailure(request, this, getText()) : null;
    }

    /**
     * Adds the status, format, size and duration to the logger's record; with detail the body too.
     */
    public void trace(TraceLogger2 logger, boolean detail) {
        logger.put("status", getStatusCode()).put("format", format).put("size", getSize()).put("duration", duration);
        if (detail)
            logger.put("body", getText());
    }
}
