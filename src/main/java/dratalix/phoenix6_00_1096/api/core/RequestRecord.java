package dratalix.phoenix6_00_1096.api.core;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * One REST exchange as kept by recordrestevents: the statement, request, status, timing, the
 * rows asked for and what came back.
 */
public class RequestRecord {

    private final String statement;
    private final String request;
    private final int status;
    private final long duration;
    private final int offset;
    private final int count;
    private final int fieldCount;
    private int bytes;
    private IOException error;
    private ResponseFormat format;
    private int recordCount;

    /**
     * @param response The response, or null when none came (status -1).
     * @param fieldCount The number of fields asked for, or -1 when the request reads no rows.
     */
    public RequestRecord(String statement, HttpRequestBase request, CloseableHttpResponse response,
            long duration, int offset, int count, int fieldCount) {
        this.statement = statement;
        this.request = request.getMethod() + ' ' + request.getURI();
        this.status = response == null ? -1 : response.getStatusLine().getStatusCode();
        this.duration = duration;
        this.offset = offset;
        this.count = count;
        this.fieldCount = fieldCount;
    }

    public void setBytes(int bytes) {
        this.bytes = bytes;
    }

    public void setError(IOException error) {
        this.error = error;
    }

    public void setFormat(ResponseFormat format) {
        this.format = format;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    @Override
    public String toString() {
        return request + " status=" + status + " duration=" + duration + "ms rows=" + offset + '+' + count
            + " fields=" + fieldCount + " format=" + format + " bytes=" + bytes + " records=" + recordCount
            + (error == null ? "" : " error=" + error) + " sql=" + statement;
    }
}
