package dratalix.phoenix6_00_1096.api.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import dratalix.phoenix6_00_1096.api.RestSession;

/**
 * A response that comes from a local source instead of the network: a snapshot file written by
 * debugrecord (for debugplayback), or a file, class path resource or jar entry named by a
 * file:, res: or jar: URI. The body goes into the given RowStream.
 */
public class ResponseSource extends BasicHttpResponse implements CloseableHttpResponse {

    /** Where a local (non-snapshot) response is read from. */
    public enum Kind {
        FILE,
        RES,
        JAR,
    }

    private String snapshotId;

    /**
     * Plays back a snapshot file: its first line holds the snapshot id, then come the recorded
     * request (method line, "# " notes, Name=value headers, an optional body given as its length
     * and its characters) and a blank line, then the status line "code protocol reason", the
     * response headers, a blank line and the raw body.
     *
     * @param snapshotId The id of the recording being played, or null to take the file's.
     * @throws IOException if the file is missing or belongs to another recording
     */
    public ResponseSource(HttpRequestBase request, RowStream stream, File file, String snapshotId)
            throws IOException {
        super(HttpVersion.HTTP_1_1, 200, "OK");
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            data = StringUtils.readFully(in, null);
        }
        int[] pos = {0};
        this.snapshotId = StringUtils.getToken(readLine(data, pos), 0, ' ');
        if (snapshotId != null && !snapshotId.equals(this.snapshotId))
            throw new IOException(file + " belongs to recording " + this.snapshotId + ", not " + snapshotId);

        readLine(data, pos); // method and URI
        for (String line = readLine(data, pos); line.length() > 0; line = readLine(data, pos)) {
            if (line.matches("\\d+")) {
                // The body was written one char per byte value, in UTF-8: values above 127 took
                // two bytes.
                for (int i = Integer.parseInt(line); i > 0; i--)
                    pos[0] += (data[pos[0]] & 0x80) == 0 ? 1 : 2;
                readLine(data, pos);
            }
        }

        String[] status = readLine(data, pos).split(" ", 3);
        String[] version = status[1].split("[/.]");
        setStatusLine(new ProtocolVersion(version[0], Integer.parseInt(version[1]), Integer.parseInt(version[2])),
            Integer.parseInt(status[0]), status.length > 2 ? status[2] : "");
        for (String line = readLine(data, pos); line.length() > 0; line = readLine(data, pos)) {
            int eq = line.indexOf('=');
            addHeader(line.substring(0, eq), line.substring(eq + 1));
        }
        setBody(stream, new ByteArrayInputStream(data, pos[0], data.length - pos[0]));
    }

    /**
     * Reads a local source as a 200 response. The Content-Type follows the format, or under AUTO
     * the extension of the path.
     */
    public ResponseSource(RowStream stream, Kind kind, RestSession session, String path, ResponseFormat format)
            throws IOException {
        super(HttpVersion.HTTP_1_1, 200, "OK");
        InputStream in;
        switch (kind) {
            case FILE:
                in = new FileInputStream(path);
                break;
            case RES:
                in = session.getResourceStream(path);
                if (in == null)
                    throw new FileNotFoundException(path);
                break;
            default:
                in = new URL(path).openStream();
        }
        try {
            setBody(stream, in);
        } finally {
            in.close();
        }
        String type = format == ResponseFormat.AUTO ? path.substring(path.lastIndexOf('.') + 1) : format.name();
        setHeader("Content-Type", "application/" + type.toLowerCase());
    }

    private void setBody(RowStream stream, InputStream in) throws IOException {
        stream.fill(in);
        setEntity(new ByteArrayEntity(stream.getBytes(-1)));
    }

    /**
     * Reads the text up to the next CR LF (or the end) and moves past it.
     */
    private static String readLine(byte[] data, int[] pos) {
        int start = pos[0];
        int end = start;
        while (end < data.length && !(data[end] == '\r' && end + 1 < data.length && data[end + 1] == '\n'))
            end++;
        pos[0] = Math.min(end + 2, data.length);
        return new String(data, start, end - start, StringUtils.CHARSET);
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    @Override
    public void close() {
    }
}
