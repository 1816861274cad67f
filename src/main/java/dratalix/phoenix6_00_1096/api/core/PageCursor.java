package dratalix.phoenix6_00_1096.api.core;

import dratalix.phoenix6_00_1096.api.AbstractRowReader;
import dratalix.phoenix6_00_1096.api.ColumnMapping;
import dratalix.phoenix6_00_1096.api.PagedCursor;
import dratalix.phoenix6_00_1096.api.QueryTask;
import dratalix.phoenix6_00_1096.api.Range;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.query.QueryBlock;
import dratalix.phoenix6_00_1096.api.zephyr.PagedQuery;
import dratalix.phoenix6_00_1096.api.zephyr.PagedResultReader;

/**
 * Tracks the position and the remaining row limit of a result set while it is
 * split into page requests.
 */
public class PageCursor {

    private final RestSession session;
    private final PagedCursor request;
    private final ColumnMapping context;
    private int _position;
    private final PagingMode mode;
    private int limit;
    private boolean finished;

    /**
     * Creates a query paging strategy whose mode comes from the query specification.
     * @param session the session
     * @param reader the query object
     * @param block the query block
     * @param query the request
     */
    public PageCursor(RestSession session, PagedResultReader reader, QueryBlock block, PagedQuery query) {
        this(session, block, query, reader, query.getSpec().getPagingDescriptor());
    }

    /**
     * Creates a query paging strategy based upon information from a core schema reader.
     * @param session the session
     * @param reader a schema reader
     * @param block the query block
     * @param mapping the column mapping
     */
    public PageCursor(RestSession session, AbstractRowReader reader, QueryBlock block, ColumnMapping mapping) {
        this(session, block, mapping, reader, reader.getMetadata().getParent2() == null ? PagingMode.NONE : reader.getMetadata().getParent2().getMode());
    }

    private PageCursor(RestSession session, QueryBlock block, ColumnMapping context, PagedCursor request, PagingMode mode) {
        Range qr = (Range) block.getRange();
        // With no range, or when the query has a post filter, the range is ignored and paging
        // starts at row 0 with no row limit.
        if (qr == null || block.getFilter() != null) {
            _position = 0;
            limit = Integer.MAX_VALUE;
        } else {
            _position = qr.getOffset();
            limit = qr.getLimit();
        }
        finished = false;
        this.mode = mode;
        this.context = context;
        this.session = session;
        this.request = request;
    }

    public int position() {
        return _position;
    }

    public void finish() {
        finished = true;
    }

    /**
     * Gets the next PageRequest to submit.
     * @param last true if this is the final page
     * @return a PageRequest
     */
    public QueryTask nextPage(boolean last) {
        QueryTask result = createPage(last);
        // Callers get null both when no task is built and when the task would hold zero rows.
        return result == null || result.count() == 0 ? null : result;
    }

    private QueryTask createPage(boolean last) {
        // Call this method to get the next page to submit for processing.

        int start = _position;
        int finish = _position + limit;
        int detPageSize = request.getPageSize();

        // Without paging, one request covers the whole range and is built only when last is true.
        // The cursor is then exhausted.
        if (mode == PagingMode.NONE) {
            if (!last) return null;
            QueryTask result
                = new PageSlice(session, request, context, this, 0, finish, start, 0, last);
            _position = Integer.MAX_VALUE;
            limit = 0;
            return result;
        }

        PagingMode effMode = mode;

        if (effMode == PagingMode.OFFSET) {
            // The request size is the smaller of the page size and the rows still wanted. For
            // example, with page size 100 and 250 rows left, requests of 100, 100 and 50 follow.
            int size = Math.min(detPageSize, limit);
            QueryTask result
                    = new PageSlice(session, request, context, this, start, size, last);
            _position += result.count();
            limit -= result.count();
            return result;
        }

        // The whole range fits in the first page: rows 0..finish are fetched and the first start
        // rows are dropped. For example, position 10, limit 30 and page size 100 fetch 40 rows and
        // keep the last 30.
        if (finish <= detPageSize && !finished) {
            QueryTask result
                = new PageSlice(session, request, context, this,
                        0, finish, start, 0, last);
            _position += limit;
            limit = 0;
            return result;
        }

        // check to see if there is a factored page matching the position
        int offset = start / detPageSize * detPageSize;
        int offset2 = offset + detPageSize;
        int startPoint = _position % detPageSize;     // partial page
        int trimTolerance = detPageSize >> 1;

        // When start is at least half a page into its page, the smallest divisor of the page size
        // whose block holding start ends exactly at the next page boundary is used. For example,
        // start 250 and size 100 pick fs 50, which is page 5 covering rows 250-299.
        if (startPoint >= trimTolerance && !finished) {
            // maybe fetching a factorized page would be easiest
            for (int fs = 1; fs <= trimTolerance; ++fs) {

                if (request.getPageSize() % fs != 0) continue;

                int index = start / fs;
                int start2 = index * fs;
                int finish2 = index * fs + fs;

                if (finish2 == offset2) {
                    PageSlice result
                        = new PageSlice(session, request, context, this, index, fs, start - start2, finish2 - finish, last);
                    _position = finish2;
                    // The limit drops only by the rows kept, which is the factor size less both
                    // trims.
                    limit -= fs - result.getStatus() - result.getTrailingSkip();
                    return result;
                }
            }
        }

        // no, partial page only at top
        int size = request.getPageSize();
        int index = start / size;
        int start3 = index * size;
        int finish3 = index * size + size;
        QueryTask result
            = new PageSlice(session, request, context, this, index, size, start - start3, finish3 - finish, last);
        // Offset of the range's last row inside its page.
        int lastIndex = (finish - 1) % size;   // partial page
        // First row of the page; getRowTotal returns the page index.
        int base = result.getRowTotal() * size;

        // try a factor page that ends the range; size is reused as the factor
        if (finish >= start3 && finish < finish3 && lastIndex <= trimTolerance && !finished) {
            for (int fs = 1; fs <= trimTolerance; ++fs) {

                if (request.getPageSize() % fs != 0) continue;

                int index2 = (finish - 1) / fs;
                int start2 = index2 * fs;
                int finish2 = index2 * fs + fs;

                if (start2 == base && finish2 >= finish) {
                    size = fs;
                    finish3 = (index2 + 1) * size;   // shifts the page completely down
                    result = new PageSlice(session, request, context, this, index2, size, start - start2, finish3 - finish, last);
                    break;
                }
            }
        }

        // The next call resumes at the end of the fetched page.
        _position = finish3;
        limit -= size - result.getStatus() - ((PageSlice) result).getTrailingSkip();
        return result;
    }

    /**
	 * For use by page queries that restrict a limit of rows at a new position.
	 * @param position the position at which the query will resume
	 */
    public void limitToPosition(int position) {
        // The limit can only shrink, never below 0. For example, position 100, target 140 and
        // limit 80 give a limit of 40.
        limit = Math.min(limit, Math.max(0, position - _position));
    }

    /** Moves the cursor. */
    public void move(int position, int limit) {
        _position = position;
        this.limit = limit;
    }

    /** Moves the cursor. */
    public void advance(int rows) {
        _position += rows;
        limit -= rows;
    }
}
