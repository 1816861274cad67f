/*
 * Connects the driver's generic REST session to a protocol object that the RestDriverSession
 * creates for the driver URL. Queries, request and response hooks, failure mapping, row counts and
 * filter support all go through getProtocol(). getProtocol() reaches that object through the
 * RestDriverSession held as the delegate, and returns null while no delegate is set. Batch rows
 * are written one at a time through the delegate's delete, insert and update, and each row's
 * failure is recorded on the batch. The fetch size and the list of tables hidden from the schema
 * come from connection properties and driver settings.
 */
package dratalix.phoenix6_00_1096.api.zephyr;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.Database;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.QueryResolver;
import dratalix.phoenix6_00_1096.api.Range;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.Session;
import dratalix.phoenix6_00_1096.api.core.ActionRule;
import dratalix.phoenix6_00_1096.api.core.ApiResponse;
import dratalix.phoenix6_00_1096.api.core.PageSlice;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.io.Adapter;
import dratalix.phoenix6_00_1096.api.io.Batch;
import dratalix.phoenix6_00_1096.api.io.ResultCursor;
import dratalix.phoenix6_00_1096.api.io.RowError;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.query.Expression;
import dratalix.phoenix6_00_1096.api.query.QueryBlock;
import dratalix.util6_00_000303.EmbeddedResources;

public class RestConnection extends RestSession {
    private static String footprint = "$Revision$";
    static final byte[] resourceBytes = EmbeddedResources.BYTES;


    /**
     * The schema is filled by the driver session only while this map is null.
     */
    private Map<String, TableMetadata> schemaCache;

    /**
     * Creates an instance.
     *
     * @param driverName   The driver.
     * @param io           {@link Adapter} describes how Input Output is carried out
     * @param props        {@link ConnectionProperties} connection properties
     * @param savedProps   {@link ConnectionProperties} default connection properties
     * @param metadata     {@link MetaContext} metadata of the connection
     */
    public RestConnection(AbstractApiDriver driverName, Adapter io, ConnectionProperties props,
                          ConnectionProperties savedProps, MetaContext metadata) {
        super(driverName, io, props, savedProps, metadata);
    }

    /**
     * Casts the inherited delegate, so a delegate of another Session type fails with a
     * ClassCastException, and a missing one gives null.
     */
    public RestDriverSession getDriverSession() {
        return (RestDriverSession) delegate;
    }

    @Override
    public ErrorFactory createConnectionInfo() {

        // getSessionFactory casts the inherited factory back to ZephyrErrors, so the factory in
        // use must be of this type.
        return new ZephyrErrors(getDriver().getUrl(), getLogger());
    }


    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    public ZephyrErrors getSessionFactory() {
        return (ZephyrErrors) super.getErrorFactory();
    }

    @Override
    public ResultCursor executeQuery(QueryBlock source, long bytesExpectedTotal, boolean forwardCursor) {
        // Without a driver session there is no protocol, so the query fails with error code 9506
        // before any PagedQuery is built.
        if (this.delegate == null) {
            throw this.errorFactory.fromCode(9506);
        }

        // The PagedQuery wraps the block with this connection and its error factory, and the
        // protocol builds the cursor that pages through it.
        PagedQuery pQuery = new PagedQuery(source, this, this.getSessionFactory());

        return getProtocol().createCursor(this, source, pQuery);
    }

    public IdentityQueryRewriter createQueryResult() {
        return new IdentityQueryRewriter();
    }

    @Override
    public boolean supportsQuery(QueryBlock source) {
        // Every block is accepted here; support for single expressions and for filters is decided
        // by the protocol in supportsIndexLookup and supportsFilter.
        return true;
    }

    @Override
    public String translateQuery(QueryBlock block) {
        PagedQuery query = new PagedQuery(block, this, this.getSessionFactory());
        // Returns the text of the request PagedQuery builds for one page slice sized by
        // getFetchSize(). When wsfetchsize is 0, that size falls back to the driver's maximum
        // cursor length.
        return query.buildRequest(null, new PageSlice(this, null, query, null, 0, getFetchSize(), 0, 0, true)).toString();
    }

    /**
     * Fires the appropriate protocol's request handler, if any.
     *
     * @param request The HTTP request being executed.
     * @param key     The request type.
     */
    @Override
    public final void onRequest(HttpRequestBase request, RequestType key) {
        // The protocol hook runs only once a driver session exists; before that the request goes
        // out unchanged.
        if (getProtocol() != null) {
            getProtocol().prepareRequest(request, key);
        }
    }

    /**
     * Fires the appropriate protocol's event
     * response handler, if any.
     *
     * @param response The HTTP response
     * @param key      The request type.
     */
    @Override
    public final void onResponse(CloseableHttpResponse response, RequestType key) {
        if (getProtocol() != null) {
            getProtocol().onResponse(response, key);
        }
    }

    /**
     * Maps a failed request to an exception, through the protocol if there is one.
     *
     * @param key            the request type
     * @param config         what method and for what resource
     * @param response       contains header and content (body) of the response
     * @param request        the failed request
     * @param requestedPath  the requested path, if any
     * @param includeRequest add request details to the error message
     *
     * @return the exception to report to the driver client
     */
    @Override
    public ConversionException mapFailure(RequestType key, ActionRule config,
                                              ApiResponse response, HttpRequestBase request,
                                              String requestedPath, boolean includeRequest) {
        if (getProtocol() != null) {
            // When a protocol exists, its buildRequest result replaces the inherited mapping; the
            // super implementation is used only without one.
            return getProtocol().buildRequest(key, config, response, request, requestedPath, includeRequest);
        }
        return super.mapFailure(key, config, response, request, requestedPath, includeRequest);
    }


    /**
     * Passes the error to the protocol, if any, and then to the default handling.
     *
     * @param operation   What operation was being attempted.
     * @param err         the exception encountered
     * @param elapsed     the time spent for this request
     */
    @Override
    public void logAndRethrow(String operation, Exception err, long elapsed) {
        if (getProtocol() != null) {
            // The protocol sees the error first, and the inherited handling then logs and rethrows
            // it. If onError throws, the inherited handling never runs.
            getProtocol().onError(operation, err, elapsed);
        }
        super.logAndRethrow(operation, err, elapsed);
    }

    @Override
    public int executeBatch(Batch request) {

        // Rows are processed in order, and one ColumnValues is reused with its values field
        // switched to the current row. tableId 2 deletes, 1 and 3 go through checkUpdate and
        // checkInsert, and any other value raises error 9073 for that row.
        Object[] values;
        int errors = 0;

        int endRow = request.rows.length;

        TableMetadata table = (TableMetadata) request.table.getSpec();
        // Only the first key index is passed, so each row is addressed through that single key
        // column.
        ColumnValues base = new ColumnValues(table, request.columns, request.keyIndexes[0], null);

        for (int row_index = 0; row_index < endRow; row_index++) {
            try {
                values = request.rows[row_index];
                base.values = values;

                if (request.tableId == 2) {
                    executeDelete(base);
                } else if (request.tableId == 1) {
                    if (checkUpdate(base))
                        handleRow(base);
                } else if (request.tableId == 3) {
                    if (checkInsert(base))
                        handleRow(base);
                } else {
                    throw errorFactory.fromCode(9073);
                }

                // Counts the rows that finished without a ConversionException, and this count is
                // returned; for example, three rows where the second fails give 2.
                errors++;
            } catch (ConversionException e) {
                // A failed row is recorded at the batch's row offset and its index, and the loop
                // goes on with the next row.
                RowError error = new RowError(request.getRowOffset(), row_index);
                error.setErrorCode(e.getErrorCode());
                error.setMessage(e.getMessage());
                error.setSqlState(e.getSQLState());
                request.addError(error);
            }
        }

        return errors;
    }

    private void handleRow(ColumnValues base) {

    }

    private void executeDelete(ColumnValues base) {
        delegate.delete(this, base);
    }

    private boolean checkUpdate(ColumnValues base) {
        RowResult r_res = (RowResult) delegate.insert(this, base);
        return r_res.updated;
    }

    private boolean checkInsert(ColumnValues base) {
        RowResult r_res = (RowResult) delegate.update(this, base);
        return r_res.updated;
    }

    @Override
    public String getVersion() {
        ZephyrDatabaseMetaData odata_meta = (ZephyrDatabaseMetaData) getResultMetadata().getMetadata();
        return odata_meta.getQuoteString(); // the version text read at initializeDatabase
    }

    public DriverBase getProtocol() {
        // Returns null until a delegate is set, which is why the request, response and error hooks
        // check for null.
        return delegate == null ? null : getDriverSession().getProtocol();
    }

    public InputStream openBlob(long tableId, String columnName) {
        return null;
    }

    public ProductVersion fetchBuildStatus() {
        return getDriverSession().getBuildStatus(this);
    }

    public void populateSchema(Database schema) {
        if (this.schemaCache == null) {
            // The driver session loads the tables and then removes those named by
            // getSubtractTables().
            getDriverSession().populateSchema(this, schema);
        }
    }

    @Override
    public Map<String, String> getDefaultQueryOptions() {

        Map<String, String> result = super.getDefaultQueryOptions();

        Map<String, String> entityQueryOptions = ((ZephyrDriver) getDriver()).getDefaults();

        if (entityQueryOptions != null) {

            for (Map.Entry<String, String> entry : entityQueryOptions.entrySet()) {
                result.put(entry.getKey() + "/*", entry.getValue());
            }
        }

        return result;
    }

    public int getFetchSize() {
        // This path skips the range check on wsfetchsize.
        return resolveFetchSize(false);
    }

    private int resolveFetchSize(boolean verify) {

        int maxCursor = ((ZephyrDriver) getDriver()).getMaxCursorLength();

        // A driver maximum below 1 is replaced by the default value of the wsfetchsize property
        // definition.
        if (maxCursor < 1) {
            maxCursor = (Integer) getConfigProperties().getDefinitions().getDefinition("wsfetchsize").getDefaultValue();
        }

        int fetchSize = getConfigProperties().getInteger("wsfetchsize");

        // With verify set, a value outside 0 to maxCursor fails. Example: with a maximum of 500,
        // wsfetchsize 600 throws, 0 returns 500, and 100 returns 100.
        if (verify && (fetchSize < 0 || fetchSize > maxCursor)) {
            throw this.errorFactory.outOfRange("wsfetchsize", 0, maxCursor);
        }

        return fetchSize == 0 ? maxCursor : fetchSize;
    }

    private String resolveSubtractTables() {
        String subtractTables = this.properties.getString("subtracttables");
        // A blank subtracttables value counts as unset.
        if (subtractTables != null && subtractTables.trim().length() == 0)
            subtractTables = null;

        String internalTableNames = ((ZephyrDriver) getDriver()).getInternal();

        // Unless showinternaltables is true, the driver's internal table names join the list.
        // Example: subtracttables x with internal names a,b gives x,a,b, and with subtracttables
        // unset the result is a,b. They are appended only when StringUtils.indexOfToken does not
        // find them as a comma-separated token.
        if (!this.properties.getBoolean("showinternaltables") && internalTableNames != null) {
            if (subtractTables == null) {
                subtractTables = internalTableNames;
            } else if (StringUtils.indexOfToken(subtractTables, internalTableNames, ',') == -1) {
                subtractTables += "," + internalTableNames;
            }
        }
        return subtractTables;
    }

    public String getSubtractTables() {
        return resolveSubtractTables();
    }

    @Override
    public long countRows(TableMeta table) {
        return getProtocol().countRows(this, table);
    }

    @Override
    public boolean supportsIndexLookup(QueryBlock query, Expression expression) {
        return getProtocol().supportsQuery(this, query, expression);
    }

    @Override
    public boolean supportsFilter(QueryBlock query, Expression[] f_queries) {
        return getProtocol().supportsQueries(this, query, f_queries);
    }

    public int getQueryLimit(QueryBlock source) {
        Range range = (Range) source.getRange();
        // Without a range the limit is Integer.MAX_VALUE, so callers see no cap.
        if (range == null)
            return Integer.MAX_VALUE;
        return range.getLimit();
    }


    /**
     * @return {@link QueryResolver} interface for creating the resultset of a query
     */
    @Override
    public QueryResolver getRecorder() {
        // Each call returns a new IdentityQueryRewriter.
        return createQueryResult();
    }

    @Override
    public Session getDelegate() {
        return getDriverSession();
    }

    @Override
    public ErrorFactory getErrorFactory() {
        return getSessionFactory();
    }
}
