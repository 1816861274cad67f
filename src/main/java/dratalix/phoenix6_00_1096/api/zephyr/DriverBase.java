package dratalix.phoenix6_00_1096.api.zephyr;

import java.net.URISyntaxException;
import java.util.ArrayList;

import com.fasterxml.jackson.databind.node.ObjectNode;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.Database;
import dratalix.phoenix6_00_1096.api.ParameterizedUri;
import dratalix.phoenix6_00_1096.api.Pageable;
import dratalix.phoenix6_00_1096.api.PagedCursor;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.core.ActionRule;
import dratalix.phoenix6_00_1096.api.core.ApiResponse;
import dratalix.phoenix6_00_1096.api.core.RandomUtil;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.ResponseData;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.MetaObject;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.query.Expression;
import dratalix.phoenix6_00_1096.api.query.QueryBlock;

/**
 * Base class for Zephyr driver instances; subclasses override the hooks they need.
 */
public abstract class DriverBase {
    protected final ZephyrErrors errorFactory;
    protected final ZephyrDriver context;
    protected final ConnectionProperties properties;
    /**
     * Starts at a random value; each new instance takes the next number. Like any long increment,
     * it wraps from Long.MAX_VALUE to Long.MIN_VALUE.
     */
    private static long idSequence = RandomUtil.nextLong();

    /**
     * Identification for one instance of this driver, taken from a sequence shared by all instances.
     */
    private final long instanceId;

    protected ProductVersion session   = null;
    protected String       baseUri   = null;

    /**
     * Set before the first attempt, so a failed resolution is never retried.
     */
    private boolean baseUriRequested = false;

    /**
     * Create a new driver instance.
     *
     * @param parent The driver that controls this instance's creation.
     * @param errorFactory Where exception messages reside.
     * @param props  The properties that specify the behavior of the new instance.
     */
    public DriverBase(ZephyrDriver parent, ZephyrErrors errorFactory, ConnectionProperties props) {
        this.errorFactory = errorFactory;
        context = parent;
        properties = props;
        // The increment of the shared static counter happens under a lock on the class.
        synchronized (DriverBase.class) {
            instanceId = ++idSequence;
        }
        // A base URI supplied by the parent means resolveBaseUri never asks the session.
        baseUri = parent.getBaseUri();
    }

    /**
     * Returns the ZephyrDriver that created this instance.
     *
     * @return The driver that created this instance.
     */
    public ZephyrDriver getContext() {
        return context;
    }

    public long getInstanceId() {
        return instanceId;
    }

    /**
     * Resolves the base URI from the session if the driver supplied none. This is attempted only once.
     *
     * @param session The session through which requests to the service are issued.
     */
    public void resolveBaseUri(RestSession session)
            throws ConversionException
    {
        if (baseUri == null && ! baseUriRequested) {
            // The flag is set before trying, so a URISyntaxException also counts as the one
            // attempt.
            baseUriRequested = true;
            try {
                baseUri = session.buildUri("", null).toASCIIString();
            } catch (URISyntaxException e) {
                // The base URI stays unset.
            }
        }
    }

    /**
     * Called when the base URI may have changed. Default is to delegate to resolveBaseUri.
     *
     * @param session The session through which requests to the service are issued.
     */
    public void reloadBaseUri(RestSession session)
            throws ConversionException
    {
        // Because resolveBaseUri tries only once, this default does nothing after the first call.
        resolveBaseUri(session);
    }

    /**
     * Called to initialize this instance for a session. Default is a no-op.
     *
     * @param session The session through which requests to the service are issued.
     *
     * @throws ConversionException Any exception occurs during initialization.
     */
    public void onInit(RestSession session) throws ConversionException {
    }

    /**
     * Returns the ProductVersion of this instance, creating it on first use.
     *
     * @param parent The session through which requests to the service are issued.
     *
     * @throws ConversionException Any exception occurs during session processing.
     */
    public ProductVersion getSession(RestSession parent)
        throws ConversionException
    {
        // Created lazily under the instance lock, so concurrent callers get the same
        // ProductVersion.
        synchronized(this) {
            if (session == null)
                session = new ProductVersion(context);
        }
        return session;
    }

    /**
     * Checks the tables of the user's profile. The default implementation fails if the profile
     * has no tables; subclasses may add or modify tables.
     */
    public void checkTables(RestSession parent, Database profile) throws ConversionException {
        // This throws an unchecked RuntimeException, not a ConversionException.
        if (profile.getObjectCount() == 0)
            throw new RuntimeException("Missing table definitions in profile for driver " + context.getUrl());
    }

    /**
     * Called before a request is sent, to add any header options. Default is a no-op.
     *
     * @param request  The request that will be passed into the Apache hc framework.
     * @param rtype    The kind of request being assembled.
     */
    public void prepareRequest(HttpRequestBase request, RequestType rtype) throws ConversionException {
    }

    /**
     * Called after a response has been received from the server. Default is a no-op.
     *
     * @param response The response from the server.
     * @param ruleset  The kind of request that was sent.
     */
    public void onResponse(CloseableHttpResponse response, RequestType ruleset) {
    }

    /**
     * Called before executing a command or query. Default is a no-op.
     *
     * @param uri The URI that will be called.
     * @param data The data being processed.
     * @param xqry The query.
     * @throws ConversionException When the data source cannot continue to interact with the client.
     */
    public void onExecute(ParameterizedUri uri, Pageable data, PagedQuery xqry) throws ConversionException {
    }

    public String getBaseUri() {
        return baseUri;
    }

    public long countRows(RestSession session, TableMeta tableMeta) {
        // -1 by default; the base class never counts rows.
        return -1;
    }

    /**
     * Returns true if this driver supports the query.
     *
     * @param session The current session.
     * @param requestMd Meta data object containing flags and controls for a SQL query request.
     * @param xqry  The query in an expression form.
     * @return Whether the query is supported or not (false by default)
     */
    public boolean supportsQuery(RestSession session, QueryBlock requestMd, Expression xqry) {
        return false;
    }

    /**
     * Returns true if this driver supports processing the queries together.
     *
     * @param session The current session.
     * @param requestMd The meta data object containing flags and controls for a SQL query request.
     * @param xqrys The queries, one for each table.
     * @return Whether the queries are supported or not (false by default)
     */
    public boolean supportsQueries(RestSession session, QueryBlock requestMd, Expression[] xqrys) {
        return false;
    }

    /**
     * Called when an error occurs. Default is a no-op.
     *
     * @param errType     The type of error.
     * @param ex          The error.
     * @param elapsedTime How long the transaction took.
     * @throws ConversionException When the data source cannot continue to interact with the client.
     */
    public void onError(String errType, Exception ex, long elapsedTime) throws ConversionException {
    }

    /**
     * Reads the content of a table. The default implementation throws an error saying the table does not exist.
     */
    public ArrayList<String[]> readTable(RestSession session, PagedQuery query, ZephyrErrors emx, Pageable dataSet)
        throws ConversionException
    {
        // The error comes from the emx argument, not from errorFactory.
        throw emx.noSuchTable(query.getSpec().getName());
    }

    /**
     * Called when a page of data is dispatched. Default is a no-op.
     *
     * @param session The session through which requests to the service are issued.
     * @param page    Page-related details.
     * @throws ConversionException When an error occurs that forces this data set to become erroneous.
     */
    public void onDispatch(RestSession session, PageState page) throws ConversionException {
    }

    /**
     * Called when fetching a page of data failed. Default is a no-op.
     *
     * @param session   The session through which requests to the service are issued.
     * @param page      Page-related details.
     * @param errBody   The failure.
     * @throws ConversionException When an error occurs that forces this data set to become erroneous.
     */
    public void onDispatchError(RestSession session, PageState page, Throwable errBody) throws ConversionException {
    }

    /**
     * Returns the configuration settings of this driver instance.
     *
     * @return The ConnectionProperties instance associated with his driver instance.
     */
    public final ConnectionProperties getProperties() {
        return properties;
    }

    /**
     * Builds the exception for a response that a rule marked as failed. The default implementation formats
     * the rule's message from the response and passes it to the error factory.
     *
     * @param ruleset The kind of request that was sent.
     * @param rule The rule that was violated by the response.
     * @param data The decoded response
     * @param request    The request sent to the server.
     * @param errMsg   The body text of the exception message, or null if none was received.
     * @param isOnError Whether or not this response should be treated as an error.
     * @return The exception that will be thrown.
     */
    public ConversionException buildRequest(RequestType ruleset, ActionRule rule, ApiResponse data, HttpRequestBase request, String errMsg, boolean isOnError) {
        // The message is formatted by the rule from the decoded response.
        String msg = rule.formatMessage(data);
        return errorFactory.fromResponse(request, data, msg);
    }

    protected ResponseData buildInsert(RestSession session, MetaObject of, ColumnMetadata[] destCols, int nColumns, Object[] values) {
        return buildStatement(session, destCols, nColumns, values, RequestType.INSERT);
    }

    protected ResponseData buildUpdate(RestSession session, MetaObject of, ColumnMetadata[] destCols, int nColumns, Object[] values) {
        return buildStatement(session, destCols, nColumns, values, RequestType.UPDATE);
    }

    protected ResponseData buildMerge(RestSession session, TableMetadata of, ColumnMetadata[] destCols, int nColumns, Object[] values) {
        return null;
    }

    protected ResponseData buildStatement(RestSession session, ColumnMetadata[] destCols, int nColumns, Object[] values, RequestType action) {
        ObjectNode conPayload = StringUtils.JSON_MAPPER.createObjectNode();

        ResponseData ret = new ResponseData();
        // The JSON content is set even when writing the body fails, so callers must check
        // isSuccessful.
        ret.setSuccessful(ResponseParser.writeJsonBody(conPayload, session, destCols, nColumns, values, action));
        ret.setContent(conPayload.toString());

        return ret;
    }

    protected ResponseData buildEntityStatement(RestSession session, ColumnMetadata[] destCols, int nColumns, Object[] values, RequestType action) {
        ResponseData ret = new ResponseData();

        // Entity statements always report unsuccessful and carry their body as an entity rather
        // than as content.
        ret.setSuccessful(false);
        ret.setEntity(ResponseParser.buildMultipartBody(session, destCols, nColumns, values, action));

        return ret;
    }

    public PagedCursor createCursor(RestSession session, QueryBlock requestMd, PagedQuery xqry) {
        return new PagedResultReader(session, requestMd, xqry);
    }
}
