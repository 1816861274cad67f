package dratalix.phoenix6_00_1096.api.core;

import java.util.ArrayList;

import dratalix.phoenix6_00_1096.api.ColumnMapping;
import dratalix.phoenix6_00_1096.api.PagedCursor;
import dratalix.phoenix6_00_1096.api.QueryTask;
import dratalix.phoenix6_00_1096.api.RestSession;

/**
 * Holds information about a certain page request within a paging strategy. This class also
 * holds instructions for trimming the top and bottom of the response depending on how the
 * paging strategy handles situations in which position does not line up to the current page size.
 */
public class PageSlice extends QueryTask {
    private final int pageIndex;
    private int leadingSkip;
    private int trailingSkip;
    private int offset;

    /**
     * Creates a new generic page request. Use 'nextPage' method to produce a page request
     * within a sequence.
     * @param session a session to query
     * @param request request settings and page size
     * @param columnMapping a column mapping
     * @param cursor a page cursor
     * @param pageIndex the factorized page index (row ID is pageIndex multiplied by pageSize)
     * @param pageSize the number of rows' capacity of the page
     * @param leadingSkip the number of page request rows to drop at the top
     * @param trailingSkip the number of page request rows to drop at the bottom
     * @param last true if this is the final request
     */
    public PageSlice(RestSession session, PagedCursor request, ColumnMapping columnMapping, PageCursor cursor,
            int pageIndex, int pageSize, int leadingSkip, int trailingSkip, boolean last) {

        super(session, request, columnMapping, cursor, last, pageSize);
        this.pageIndex = pageIndex;
        // Negative skips are clamped to 0, because PageCursor passes finish differences that go
        // negative when the range runs past the page.
        this.leadingSkip = Math.max(0, leadingSkip);
        this.trailingSkip = Math.max(0, trailingSkip);
        this.offset = pageIndex * pageSize;
    }

    /**
     * Creates a request for size rows from row start, with nothing trimmed (offset paging).
     */
    public PageSlice(RestSession session, PagedCursor request, ColumnMapping columnMapping, PageCursor cursor,
            int start, int size, boolean last) {
        this(session, request, columnMapping, cursor, size == 0 ? 0 : start / size, size, 0, 0, last);
        this.offset = start;
    }

    @Override
    public int offset() {
        // For example, page index 5 with count 50 starts at row 250.
        return offset;
    }

    /**
     * Gets the page ID.
     * @return the page ID
     */
    @Override
    public int getRowTotal() {
        return pageIndex;
    }

    /**
     * Gets the number of leading rows to trim.
     * @return the leading rows
     */
    @Override
    public int getStatus() {
        return leadingSkip;
    }

    /**
     * Gets the end of the kept rows within this page.
     */
    @Override
    public int getFallbackStatus() {
        // For example, count 50 with trailing skip 20 keeps rows up to index 30.
        return count - trailingSkip;
    }

    /**
     * Gets the number of rows to trim from the end page to align to the desired row
     * position.
     * @return the total trailing rows
     */
    public int getTrailingSkip() {
        return trailingSkip;
    }

    /**
     * After this, fill keeps every row and both skips report 0.
     */
    @Override
    public void onStart() {
        // clears the trimming
        leadingSkip = 0;
        trailingSkip = 0;
    }

    @Override
    protected void fill() {
        // each page slice can trim the leading and trailing lines.
        super.fill();

        if (rows != null && (leadingSkip > 0 || trailingSkip > 0)) {
            ArrayList<String[]> old = rows;
            // end is clamped to the rows actually returned, and begin never passes end, so subList
            // cannot throw. The copy keeps rows from being a view of old.
            int end = Math.max(0, Math.min(old.size(), count - trailingSkip));
            int begin = Math.min(leadingSkip, end);
            rows = new ArrayList<String[]>(old.subList(begin, end));
        }
    }
}
