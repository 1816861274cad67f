package dratalix.phoenix6_00_1096.api.core;

import org.apache.http.client.methods.HttpRequestBase;
import dratalix.phoenix6_00_1096.api.PagedCursor;
import dratalix.phoenix6_00_1096.api.RestSession;

/**
 * A page fetch of a cursor, run on the cursor's thread or ahead of time on a pool thread. Built
 * with a request, it sends it as a SELECT when run; subclasses fetch their own way. A failure is
 * kept (getException) rather than thrown.
 */
public class AbstractQuery implements Runnable {

    protected final RestSession session;
    /** The cursor this page belongs to; statement is the same cursor. */
    protected final PagedCursor request;
    protected final PagedCursor statement;
    protected ApiResponse response;
    protected volatile boolean completed;
    protected boolean started;
    /** The failure of the fetch; error is the same role, set by subclasses that fetch up front. */
    protected Exception exception;
    protected Exception error;
    private final HttpRequestBase httpRequest;
    private final ResponseFormat format;

    protected AbstractQuery(RestSession session, PagedCursor cursor) {
        this(session, cursor, null, null);
    }

    public AbstractQuery(RestSession session, PagedCursor cursor, HttpRequestBase httpRequest, ResponseFormat format) {
        this.session = session;
        this.request = cursor;
        this.statement = cursor;
        this.httpRequest = httpRequest;
        this.format = format;
    }

    @Override
    public void run() {
        if (!completed) {
            execute();
        }
    }

    /**
     * Sends the request, unless there is none or the cursor is closed, and marks the page completed.
     */
    protected synchronized void execute() {
        if (completed) {
            return;
        }
        started = true;
        try {
            if (httpRequest != null && !request.isClosed()) {
                response = session.executeRequestWithMode(httpRequest, RequestType.SELECT, null, format, "page");
            }
        } catch (Exception e) {
            exception = e;
        }
        completed = true;
    }

    public ApiResponse getResponse() {
        return response;
    }

    public Exception getException() {
        return exception != null ? exception : error;
    }

    /**
     * Rows of a page are not windowed by nesting level: every level takes all elements.
     */
    public void beginLevel(int level) {
    }

    public void endLevel() {
    }

    public int getStart() {
        return 0;
    }

    public int getEnd() {
        return Integer.MAX_VALUE;
    }
}
