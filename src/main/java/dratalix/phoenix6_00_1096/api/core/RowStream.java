package dratalix.phoenix6_00_1096.api.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.CloseableHttpResponse;
import dratalix.util6_00_000303.ContentReadException;

/**
 * The body of a response, read in full before the connection is released, and readable again as
 * a stream. As the response handler of a request it fills itself from the response entity; one
 * stream serves every attempt of a request, each attempt replacing the body.
 */
public class RowStream extends InputStream implements ResponseHandler<CloseableHttpResponse> {

    private final boolean optimizable;
    private byte[] buffer;
    private int count;
    private int pos;

    /**
     * @param optimizable True if getBytes may hand out the stream's own array when the whole body
     *                    is asked for, rather than a copy.
     */
    public RowStream(boolean optimizable) {
        this.optimizable = optimizable;
    }

    @Override
    public CloseableHttpResponse handleResponse(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            fill(null);
        } else {
            try (InputStream in = entity.getContent()) {
                fill(in);
            }
        }
        return (CloseableHttpResponse) response;
    }

    /**
     * Replaces the body with the content of the stream (null: an empty body).
     */
    void fill(InputStream in) throws IOException {
        byte[] data = in == null ? new byte[0] : StringUtils.readFully(in, null);
        buffer = data;
        count = data.length;
        pos = 0;
    }

    /**
     * Returns the first max bytes of the body (all of it for a negative max), whatever has been
     * read from the stream.
     *
     * @throws ContentReadException when no body was received
     */
    public byte[] getBytes(int max) throws ContentReadException {
        if (buffer == null)
            throw new ContentReadException("No response body was received", null);
        int n = max < 0 || max > count ? count : max;
        return optimizable && n == buffer.length ? buffer : Arrays.copyOf(buffer, n);
    }

    public int size() {
        return count;
    }

    @Override
    public int read() {
        return pos < count ? buffer[pos++] & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        if (pos >= count)
            return len == 0 ? 0 : -1;
        int n = Math.min(len, count - pos);
        System.arraycopy(buffer, pos, b, off, n);
        pos += n;
        return n;
    }

    @Override
    public int available() {
        return count - pos;
    }

    @Override
    public String toString() {
        return buffer == null ? "" : new String(buffer, 0, count, StringUtils.CHARSET);
    }
}
