/*
 * Streams the rows of a BigQuery query result one JSON page at a time. createFetchTask builds the
 * request for each page: the first goes through GoogleBigQueryPage, and later ones go by job id
 * using either a page token or a start index. readNextPage opens the response body and has the
 * context skip to the rows array bracket, polling the job while that scan returns null.
 * loadNextRow then parses one object per row until the closing bracket drops the reader, which
 * triggers the next fetch. The row count, job id and page token are shared state, filled by
 * setInput or the setters and read when URLs are built.
 */
package dratalix.jdbc.googlebigquery.adapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;

import org.apache.http.client.methods.HttpGet;
import dratalix.phoenix6_00_1096.api.AbstractJsonReader;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.AbstractQuery;
import dratalix.phoenix6_00_1096.api.core.ResponseFormat;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.data.DataElement;
import dratalix.phoenix6_00_1096.api.data.RowValue;
import dratalix.phoenix6_00_1096.api.io.QueryStatement;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.MetaPath;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.query.QueryBlock;

/**
 * BigQueryReader manages pages of data returned from pull operations.
 */
public class GoogleBigQueryReader extends AbstractJsonReader implements GoogleBigQueryResponse {
    /**
     * A google big query context.
     */
    private GoogleBigQueryContext context = new GoogleBigQueryContext();
    /**
     * The total rows.
     */
    private long totalRows;
    /**
     * The job id.
     */
    private String jobId;
    /**
     * The page token.
     */
    private String pageToken;
    /**
     * URI for queries endpoint.
     */
    private String queriesUrl;
    /**
     * False only for the root reader.
     */
    private boolean isChild;

    /**
     * Instantiates a new google big query reader.
     *
     * @param query Query object
     * @param session The session
     * @param builder The builder
     * @param parent The parent
     */
    public GoogleBigQueryReader(
            QueryBlock query,
            RestSession session,
            GoogleBigQueryBuilder builder,
            GoogleBigQueryReader parent) {
        // Each nested query gets its own child reader, and every child at any depth receives the
        // root reader as its parent, not its direct one.
        super(query, session, builder);
        pageSize = ((GoogleBigQueryBuilder) options).getPageSize();
        // -1 marks the page count as unknown until setTotalRows computes it.
        lastPage = -1;
        isChild = parent != null;
        children = new GoogleBigQueryReader[getQuery().getNestedQueryCount()];
        for (int i = 0; i < children.length; i++) {
            children[i] = new GoogleBigQueryReader(getQuery().getNestedQuery(i),
                    session,
                    builder,
                    parent != null ? parent : this);
        }
    }

    /**
     * Gets whether this reader is paged, so that readahead pages are fetched ahead.
     *
     * @return The paged
     */
    @Override
    protected boolean isPrefetchEnabled() {
        return true;
    }

    @Override
    public void setTotalRows(long totalRows) {
        this.totalRows = totalRows;
        // The page count is totalRows divided by pageSize, rounded up. For example, 250 rows with
        // pageSize 100 give (250 + 99) / 100 = 3, and 0 rows give 0. The result is clamped to at
        // least 0.
        lastPage = Math.max(0, (int) ((totalRows + pageSize.intValue() - 1) / pageSize.intValue()));
    }

    @Override
    public void setAffectedRows(long affectedRows) {
    }

    @Override
    public void setSchema(String schema) {
        /* Ignore in reader mode. */
    }

    @Override
    public void setPageToken(String pageToken) {
        this.pageToken = pageToken;
    }

    @Override
    public void setInput(QueryStatement input) {
        // The row count comes from the input's reader offset, and the job id and page token come
        // from the statement, which must be a GoogleBigQueryStatement for the casts to succeed. A
        // zero count marks the reader closed at once.
        super.setInput(input);
        setTotalRows(input.getReaderOffset());
        this.jobId = ((GoogleBigQueryStatement) input).getJobId();
        this.pageToken = ((GoogleBigQueryStatement) input).getPageToken();
        if (this.totalRows == 0) {
            _closed = true;
        }
    }

    /**
     * Sets the job id.
     *
     * @param jobId The job id.
     */
    @Override
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    @Override
    public boolean isReader() {
        return true;
    }

    /**
     * Always 1: a reader that ran its query itself learns the job id, row count and completion
     * from its pages, and a statement's job repeats the values it carried over.
     */
    @Override
    public int getPagingMode() {
        return 1;
    }

    @Override
    protected MetaPath getRootInfo(TableMeta tabMeta) {
        return ((GoogleBigQueryBuilder) options).getTableMetaPath(tabMeta);
    }

    @Override
    protected MetaPath getFieldInfo(ColumnMetadata colMeta) {
        return ((GoogleBigQueryBuilder) options).getColumnMetaPath(colMeta);
    }

    @Override
    @SuppressWarnings("checkstyle:missingswitchdefault")
    protected boolean loadNextRow() {
        // A null reader means no page is open, either at the start or after the previous page's
        // closing bracket.
        if (this.reader == null) {
            if (!readNextPage()) {
                return false;
            }
        }

        // Each row is a JSON object whose named elements fill the row in order from offset 0,
        // until no comma follows an element.
        expectChar('{');
        RowValue row = newRow();
        int offset = 0;
        while (true) {
            DataElement elem = readNamedElement();
            row.set(offset++, elem);
            if (!acceptChar(',')) {
                break;
            }
        }
        expectChar('}');

        // After a row, characters are read until a comma, meaning more rows on this page, or a
        // closing bracket, which ends the page. Anything else, such as whitespace, is skipped
        // because the switch has no default.
        while (true) {
            char chr = readChar();
            switch (chr) {
                case ']': {
                    // Dropping the reader makes the next call fetch a new page, while the row just
                    // parsed is still returned.
                    StringUtils.closeQuietly(this.reader);
                    this.reader = null;
                    return true;
                }
                case ',': {
                    return true;
                }
            }
        }
    }

    @SuppressWarnings("checkstyle:npathcomplexity")
    private boolean readNextPage() {
        // The previous page's stream is released before the next page is requested, and a null
        // from fetchNext means no page remains.
        StringUtils.closeQuietly(this.reader);
        AbstractQuery page = fetchNext();
        if (page != null) {
            this.reader = new BufferedReader(new InputStreamReader(page.getResponse().getBody(), StringUtils.CHARSET));
            try {
                // A null scan result is retried: each retry polls the page with the session
                // context and the job id, then reopens the body and scans again.
                int[] scanRes = this.context.skipToBracket(this, this.reader, false);
                int retries = 0;
                while (scanRes == null) {
                    retries++;
                    if (logger.isFinerLoggable()) {
                        logger.begin();
                        logger.addText("response", page.getResponse().getBody().toString());
                        logger.addValue("retry", Integer.valueOf(retries));
                        logger.log(Level.FINER, "readNextPage");
                    }
                    this.reader.close();

                    ((GoogleBigQueryPage) page).poll(super.context, this.jobId);
                    this.reader = new BufferedReader(new InputStreamReader(page.getResponse().getBody(), StringUtils.CHARSET));
                    scanRes = this.context.skipToBracket(this, this.reader, false);
                }

                // An empty result ends reading here, before the bracket is checked.
                if (this.totalRows == 0) {
                    return false;
                }

                // The scan result holds the line, column, offset and the character the scan
                // stopped at; the first three seed this reader's position counters.
                this.line = scanRes[0];
                this.column = scanRes[1];
                this.position = scanRes[2];
                if (logger.isFinerLoggable()) {
                    logger.begin();
                    logger.addValue("line", Integer.valueOf(this.line));
                    logger.addValue("column", Integer.valueOf(this.column));
                    logger.addValue("offset", Integer.valueOf(this.position));
                    logger.addValue("chr", Integer.valueOf(scanRes[3]));
                    if (scanRes[3] != '[') {
                        logger.addText("text", new String(page.getResponse().getBody().getBytes(this.position),
                                StringUtils.CHARSET));
                    }
                    logger.log(Level.FINER, "readNextPage");
                }
                // Only an opening bracket starts row parsing. -1 raises error 9952, and any other
                // character raises error 9949 with the expected and found characters.
                switch (scanRes[3]) {
                    case -1: {
                        throwError(9952);
                        return false;
                    }
                    case '[': {
                        break;
                    }
                    default: {
                        throwError(9949,
                                "[",
                                Character.toString((char) scanRes[3]));
                        return false;
                    }
                }
                return true;
            } catch (IOException e) {
                throw ErrorFactory.create(e);
            }
        }
        return false;
    }

    @Override
    protected AbstractQuery createFetchTask() {
        // The queries endpoint for the configured Project property is built once and reused for
        // every page.
        if (this.queriesUrl == null) {
            this.queriesUrl = "https://www.googleapis.com/bigquery/v2/projects/"
                    + super.context.getConfigProperties().getString("Project")
                    + "/queries";
        }
        // The first page goes through GoogleBigQueryPage, given the endpoint and a results
        // template with a {jobId} placeholder and maxResults set to the page size.
        if (this.currentPage == 0) {
            if (logger.isFinerLoggable()) {
                logger.begin();
                logger.addText("uri", this.queriesUrl);
                logger.log(Level.FINER, "createPage");
            }
            return new GoogleBigQueryPage(super.context,
                    this,
                    this.queriesUrl + "?pp=0",
                    this.queriesUrl + "/{jobId}?pp=0&maxResults=" + this.pageSize,
                    (GoogleBigQueryBuilder) this.options);
        }

        final ConnectionProperties props = super.context.getConfigProperties();
        // Later pages read the job's results directly by job id, adding the Location property only
        // when it is set.
        final String rootUrl = this.queriesUrl + '/' + this.jobId + "?pp=0&maxResults=" + this.pageSize;
        final String location = props.getString("Location");
        String url = rootUrl;
        if (!StringUtils.isEmpty(location)) {
            url = url
                    + "&location="
                    + location;
        }
        HttpGet get;
        Integer readahead = props.getInteger("readahead");
        // A readahead of 1 or less pages sequentially by token. The token is cleared once used so
        // it is never sent twice, and no token means no further page.
        if (readahead.intValue() <= 1) {
            if (this.pageToken == null) {
                return null;
            }
            url = url + "&pageToken=" + this.pageToken;
            this.pageToken = null;
        } else {
            // A readahead above 1 addresses pages by a start index computed as a long; for
            // example, pageSize 500 and currentPage 4 give startIndex=2000. Once the offset
            // reaches totalRows, there is no further page.
            final long offset = ((long) this.pageSize.intValue()) * this.currentPage;
            if (offset >= this.totalRows) {
                return null;
            }
            url = url + "&startIndex=" + offset;
        }
        get = new HttpGet(url);

        if (logger.isFinerLoggable()) {
            logger.begin();
            logger.addValue("page", Integer.valueOf(this.currentPage));
            logger.addText("uri", url);
            logger.log(Level.FINER, "createPage");
        }
        // Later pages are plain GET requests read as streamed JSON.
        return new AbstractQuery(super.context,
                this,
                get,
                ResponseFormat.STREAM_JSON);
    }
}
