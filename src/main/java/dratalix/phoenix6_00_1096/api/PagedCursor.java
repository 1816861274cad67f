package dratalix.phoenix6_00_1096.api;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import dratalix.phoenix6_00_1096.api.core.AbstractQuery;
import dratalix.phoenix6_00_1096.api.io.ColumnInfoSource;
import dratalix.phoenix6_00_1096.api.io.QueryStatement;
import dratalix.phoenix6_00_1096.api.io.ResultCursor;
import dratalix.phoenix6_00_1096.api.metadata.AbstractField;
import dratalix.phoenix6_00_1096.api.metadata.MetaObject;
import dratalix.phoenix6_00_1096.api.type.ColumnFactory;
import dratalix.phoenix6_00_1096.api.type.DataType;

/**
 * A cursor which retrieves results page-by-page from the web service.
 * It keeps the Query whose results it reads.
 * This class is abstract, as subclasses create the tasks that fetch each page.
 */
public abstract class PagedCursor implements ResultCursor {

    protected int startOffset;
    protected int rowLimit;

    protected int rowsFetched = 0;
    protected int fetchLimit = -1;

    protected final dratalix.phoenix6_00_1096.api.query.QueryBlock query;
    protected final RestSession context;
    private final int readAhead;
    protected boolean prefetchActive;
    protected String dataSourceName = null;
    protected String tableName = null;
    protected String schemaName = null;

    protected boolean _closed;

    // Upper bound on the threads fetching pages ahead.
    public static final int MAX_THREADS = 100;

    /**
     * Determines the page size and the range of rows to read.
     *
     * @param query   the Query object to be used for processing
     * @param context the session the cursor belongs to
     */
    public PagedCursor(dratalix.phoenix6_00_1096.api.query.QueryBlock query, final RestSession context) {
        this.query = query;
        this.context = context;

        // Unboxed straight into an int: a value of 0 keeps every fetch sequential in fetchNext.
        readAhead = context.getConfigProperties().getInteger("readahead");

        pageSize = context.getConfigProperties().getInteger("wsfetchsize");
        // The table level is the fallback page size when wsfetchsize is unset or not positive, and
        // an upper cap otherwise.
        final int tableLevel = ((Table) this.query.getColumns().getSpec()).getLevel();
        // If the page size was not defined, use the table level; otherwise cap it at a positive table level.
        if (null == pageSize || pageSize.intValue() <= 0) {
            pageSize = tableLevel;
        } else {
            if (tableLevel > 0) {
                // Example: wsfetchsize 500 with table level 200 gives pages of 200; a table level
                // of 0 or less leaves 500.
                pageSize = Math.min(tableLevel, pageSize.intValue());
            }
        }

        // Only a Range limit clause supplies an offset or limit; any other clause reads from row 0
        // without limit.
        final Range range = (!(query.getRange() instanceof Range)
                ? null
                : (Range) query.getRange());

        // A negative offset, or a subclass returning false from hasStartOffset, starts at row 0.
        this.startOffset = (range == null || range.getOffset() < 0 || !hasStartOffset()
                ? 0
                : range.getOffset());
        // Integer.MAX_VALUE stands for no limit; a negative limit or hasLimit() false gives that.
        this.rowLimit = (range == null || range.getLimit() < 0 || !hasLimit()
                ? Integer.MAX_VALUE
                : range.getLimit());

        // The page range only applies when a page size is in effect.
        if (null != pageSize && pageSize.intValue() > 0) {
            // With no rows read and total -1, the whole row limit is the size of the range.
            updatePageRange(0, -1);
        }
    }

    /**
     * Update markers for the current and last page (0-based). The sum used for the last page is
     * computed as a long and capped at Integer.MAX_VALUE.
     *
     * @param rowCount number of rows past the start offset
     * @param total    the total number of rows expected, or negative to use the row limit
     */
    protected void updatePageRange(final int rowCount, final long total) {
        final int offset = startOffset + rowCount;

        // A negative total means the rows still allowed by rowLimit; a larger total is clamped to
        // int range.
        final int size = (total < 0
                ? rowLimit - rowCount
                : (int) Math.min(total, Integer.MAX_VALUE));

        // Example: startOffset 250 with pageSize 100 gives currentPage 2.
        currentPage = offset / pageSize.intValue();
        // The sum is taken as a long so an unlimited rowLimit cannot overflow. Example: offset 0,
        // rowLimit Integer.MAX_VALUE, pageSize 100 caps at 2147483647, so lastPage = 2147483646 /
        // 100 = 21474836.
        lastPage = (int) Math.min((long) offset + size + pageSize.intValue() - 1,
                (long) Integer.MAX_VALUE) - 1;
        lastPage /= pageSize.intValue();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getLastPage() {
        return lastPage;
    }

    public final dratalix.phoenix6_00_1096.api.query.QueryBlock getQuery() {
        return query;
    }

    /**
     * Overridable check whether the range's offset applies.
     *
     * @return true by default.
     */
    protected boolean hasStartOffset() {
        return true;
    }

    /**
     * Overridable check whether the range's limit applies.
     *
     * @return true by default.
     */
    protected boolean hasLimit() {
        return true;
    }

    /**
     * Overridable check for support of prefetch operation, default false.
     *
     * @return true if pages may be fetched ahead on other threads.
     */
    protected boolean isPrefetchEnabled() {
        return false;
    }

    @Override
    public int getFieldCount() {
        return query.getColumnCount();
    }

    @Override
    public int getFetchSize() {
        return 0;
    }

    @Override
    public int getReferenceCount() {
        return 0;
    }

    @Override
    public ResultCursor openCursor(int column) {
        return null;
    }

    @Override
    public ColumnInfoSource getColumnInfo(int column) {
        return null;
    }

    @Override
    public ResultCursor getNestedCursor(int column) {
        return null;
    }

    public Column getColumn(final int column) {
        return (Column) query.getColumn(column).getDefinition();
    }

    public Table getMetadata() {
        return (Table) query.getColumns().getSpec();
    }

    @Override
    public Object getObject(int column, final DataType resultType) {
        return null;
    }

    @Override
    public void close() {
        _closed = true;
    }

    @Override
    public final boolean isClosed() {
        return _closed;
    }

    @Override
    public boolean hasMoreRows() {
        return false;
    }

    @Override
    public long getRowOffset() {
        return 0;
    }

    /**
     * Get the column factory for a field's data type.
     *
     * @param session the request
     * @param field   the field
     * @return the factory.
     */
    public ColumnFactory<?, ?, ?> getColumnType(final RestSession session, final int field) {
        // The select item's field kind picks the type from the driver's type system.
        final int kind = query.getColumn(field).getDefinition().getKind();
        return session.getDriver().getTypes().getType(kind).getColumnFactory();
    }

    public void setInput(QueryStatement stmt) {
    }

    /**
     * Fetches the next set of results.
     *
     * @return a Query object representing the data, or null if the cursor is closed or no page is left
     */
    final protected dratalix.phoenix6_00_1096.api.core.AbstractQuery fetchNext() {
        // A closed cursor queues nothing and returns no page.
        if (isClosed()) {
            return null;
        }

        //fill the pool with more pages
        if (readAhead == 0 || needsFetch || !isPrefetchEnabled()) {
            //sequential execution: queue a single page
            prefetchOne();
        } else {
            // Keeps up to readAhead + 1 tasks queued. Example: readAhead 2 allows three pending
            // pages.
            while (pendingTasks.size() <= readAhead) {
                final AbstractQuery nextTask = prefetchOne();
                if (nextTask == null) {
                    break;
                }
                try {
                    // The task is already in pendingTasks, so a rejected submit still leaves it to
                    // be run on this thread.
                    EXECUTOR.submit(nextTask);
                } catch (final RejectedExecutionException REE) {
                    //If the thread pool rejects execution, stop extending the pool;
                    //the queued task is still run below in this thread.
                    break;
                }
            }
        }
        // Cleared after the first call, so read-ahead only starts from the second fetch;
        // setLastPage sets it again.
        needsFetch = false;
        // pendingTasks is first-in first-out, so pages are returned in the order they were queued.
        final dratalix.phoenix6_00_1096.api.core.AbstractQuery next = pendingTasks.isEmpty() ? null : pendingTasks.remove(0);

        // The cursor may have been closed while pages were being queued.
        if (isClosed() || next == null) {
            return null;
        }

        // The head task is run on this thread whether or not it was also submitted to the pool.
        next.run();
        // Failures are held in the task rather than thrown; a ConversionException passes through
        // as is, anything else is wrapped with code 9900.
        if (next.getException() != null) {
            if (next.getException() instanceof ConversionException) {
                throw (ConversionException) next.getException();
            } else {
                throw ErrorFactory.wrap(null, next.getException(), 9900);
            }
        }

        return next;
    }

    // Queues the task for the next page; null when the last page is reached, the cursor is closed or no task is created.
    private synchronized final AbstractQuery prefetchOne() {
        if (currentPage >= lastPage  && lastPage > 0) {
            return null;
        }

        if (isClosed()) {
            return null;
        }

        final AbstractQuery nextPage = createFetchTask();
        if (nextPage == null) {
            return null;
        }
        // The page counter only moves once a task exists, so a null task leaves it unchanged.
        currentPage++;
        pendingTasks.add(nextPage);
        return nextPage;

    }

    public final int getPageSize() {
        // 0 when no page size was configured or derived.
        return pageSize == null ? 0 : pageSize.intValue();
    }

    /**
     * Shared by all cursors. The SynchronousQueue holds nothing, so once 100 threads are busy
     * submit throws RejectedExecutionException; idle threads end after 60 seconds.
     */
    private static final ExecutorService EXECUTOR = new ThreadPoolExecutor(0, MAX_THREADS,
            60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());

    private final List<AbstractQuery> pendingTasks = new LinkedList<AbstractQuery>();

    protected int currentPage;
    protected int lastPage;
    protected Integer pageSize;

    /**
     * True at the start, so the first fetch is always sequential.
     */
    private boolean needsFetch = true;

    /**
     * A new last page forces the next fetchNext to queue a single page.
     */
    public final void setLastPage(int lastPage) {
        this.lastPage = lastPage;
        needsFetch = true;
    }

    protected final boolean getNeedsFetch() {
        return needsFetch;
    }

    protected final int getFetchedPages() {
        return currentPage;
    }

    /**
     * Creates the task that fetches the next page.
     *
     * @return the task, or null by default
     */
    protected dratalix.phoenix6_00_1096.api.core.AbstractQuery createFetchTask() {
        // Returning null makes fetchNext return null, so the cursor yields no pages.
        return null;
    }

    @Override
    public MetaObject getMetaObject() {
        return getMetadata();
    }

    @Override
    public AbstractField getField(int field) {
        return getColumn(field);
    }

    /* The ResultSource names of getColumnInfo, getObject, getMetaObject and getField. */

    @Override
    public ColumnInfoSource openColumnMetadata(int column) {
        return getColumnInfo(column);
    }

    @Override
    public Object getValueAs(int column, final DataType resultType) {
        return getObject(column, resultType);
    }

    @Override
    public MetaObject getSchemaRef() {
        return getMetaObject();
    }

    @Override
    public AbstractField getTableReference(int field) {
        return getField(field);
    }
}
