/*
 * Runs a REST adapter's HTTP exchanges on top of AbstractConnection and decides, from configured
 * action rules, whether each response is accepted, retried, answered after a session reset or
 * turned into an error. The constructor reads the session options for event recording, snapshot
 * record and playback directories and the authentication method. buildUriBuilder and
 * createUriBuilder assemble request URIs, and executeRequest, executeRequestWithMode and
 * executeGet all pass through executeWithRetries. Responses come from playback snapshots, local
 * file, res or jar sources, the response cache or the HTTP client, and row pages are then parsed
 * into a PageState. The counters and session start and stop go to a delegate Session when connect
 * has created one, and otherwise stay in local fields.
 */
package dratalix.phoenix6_00_1096.api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import dratalix.phoenix.api.core.JsonWriter;
import dratalix.phoenix6_00_1096.api.auth.AuthContext;
import dratalix.phoenix6_00_1096.api.auth.AuthScheme;
import dratalix.phoenix6_00_1096.api.core.ActionRule;
import dratalix.phoenix6_00_1096.api.core.ApiResponse;
import dratalix.phoenix6_00_1096.api.core.FetchStatus;
import dratalix.phoenix6_00_1096.api.core.HttpClientConfigurer;
import dratalix.phoenix6_00_1096.api.core.RequestRecord;
import dratalix.phoenix6_00_1096.api.core.RequestType;
import dratalix.phoenix6_00_1096.api.core.ResponseCache;
import dratalix.phoenix6_00_1096.api.core.ResponseFormat;
import dratalix.phoenix6_00_1096.api.core.ResponseSource;
import dratalix.phoenix6_00_1096.api.core.RowStream;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.io.AbstractColumnSet;
import dratalix.phoenix6_00_1096.api.io.AbstractReader;
import dratalix.phoenix6_00_1096.api.io.Adapter;
import dratalix.phoenix6_00_1096.api.io.Batch;
import dratalix.phoenix6_00_1096.api.io.ConnectionFactory;
import dratalix.phoenix6_00_1096.api.io.ResultCursor;
import dratalix.phoenix6_00_1096.api.metadata.BaseTableMeta;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.JoinMetadata;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.api.metadata.Operation;
import dratalix.phoenix6_00_1096.api.metadata.Parameter;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.api.props.BasePropertyProvider;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.query.Expression;
import dratalix.phoenix6_00_1096.api.query.QueryBlock;
import dratalix.phoenix6_00_1096.api.type.IntFormatter;
import dratalix.phoenix6_00_1096.api.zephyr.PageState;
import dratalix.phoenix6_00_1096.api.zephyr.ResponseParser;
import dratalix.phoenix6_00_1096.api.zephyr.RestConnection;
import dratalix.phoenix6_00_1096.api.zephyr.ZephyrDriver;
import dratalix.phoenix6_00_1096.sql.DatabaseURLType;
import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.phoenix6_00_1096.sql.SessionOptions;
import dratalix.phoenix6_00_1096.sql.error.SqlErrors;
import dratalix.phoenix6_00_1096.sql.lib.SqlLibrary;

/**
 * Base class for HTTP (REST) implementations of the
 *  Session IO interfaces.
 *
 */
public abstract class RestSession extends AbstractConnection implements AuthContext
{

    //////////////////////////////////////////////////////////////////////////////////////
    //                                                                                  //
    //  Constants:                                                                      //
    //                                                                                  //
    //////////////////////////////////////////////////////////////////////////////////////

    public static final int TRANSACTION_MODE_READ                                       = 2;

    /**
     * The mode values are distinct bits (2 and 4), so they can be or-ed together; getFlags in this
     * class reports neither.
     */
    public static final int TRANSACTION_MODE_WRITE                                      = 4;

    /**
     * Special file name used to hold the record key and the last snapshot index.
     */
    private static final String RECORD_FILE_NAME                                        = ".pxrecord";

    /**
     * Empty table list.
     */
    private static final Operation[] NO_PLACEHOLDERS                                    = { };

    //////////////////////////////////////////////////////////////////////////////////////
    //                                                                                  //
    //  Variables:                                                                      //
    //                                                                                  //
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * Connection options of this session.
     */
    private final ConnectionProperties sessionOptions;

    /**
     * Authentication scheme used to sign requests.
     */
    private AuthScheme authenticator;

    /**
     * HTTP client, created on first use.
     */
    private CloseableHttpClient httpClient=null;

    /**
     * If present, the session that handles the connection bookkeeping.
     */
    protected Session delegate;

    /**
     * Default config.
     */
    private RequestConfig defaultRequestConfig;

    /**
     * SSL config.
     */
    private RequestConfig sslRequestConfig;
    
    /**
     * All of the HTTP synchronous requests issued for this session, if enabled.
     */
    private final ArrayList<RequestRecord> recordedEvents;

    /**
     * Signifies the common prefix of all snapshots, or if null one will be created. 
     */
    private String recordSnapshotId;

    /**
     * The next record file number that will be appended to {@link #recordSnapshotId} when generating
     * snapshots.
     */
    private int snapshotIndex                                    =0;

    /**
     * If not null, the key under which snapshots are recorded and played back.
     */
    private String recordKey;

    /**
     * A cache of responses from completed requests.
     */
    private final ResponseCache cache;

    /**
     * If not null, recording of requests and responses is enabled and the outputs are stored in this directory.
     */
    private final File debugRecordDir;

    /**
     * If not null, playback of requests and responses is enabled and the inputs are from this directory.
     */
    private final File debugPlaybackDir;

    /**
     * Only stored and returned by setNestingLevel and getNestingLevel; nothing else in this class
     * reads it.
     */
    private int nestingLevel = 0;
	
	//////////////////////////////////////////////////////////////////////////////////////
    //                                                                                  //
    //  Constructors:                                                                   //
    //                                                                                  //
    //////////////////////////////////////////////////////////////////////////////////////

    public RestSession(AbstractApiDriver settings, Adapter api,
        ConnectionProperties sessionOptions, ConnectionProperties appOptions,
        MetaContext metaContext)
    {
        // The settings, properties, logger and tableMetadata fields used throughout this class are
        // inherited; the constructor only fills the fields declared here.
        super(settings, api, metaContext);
        
        this.sessionOptions = sessionOptions;
        // The inherited properties field holds the application (config) options, which
        // getDefaultProperties, getConnectionProperties and isUppercaseIdentifiers read, while
        // sessionOptions holds the connection options.
        this.properties     = appOptions;

        // A null list turns event recording off: executeWithRetries adds a RequestRecord per
        // attempt only when the list exists, and the same null test tells recordExchange to leave
        // the Authorization header out of snapshot files.
        this.recordedEvents = sessionOptions.isEnabled("recordrestevents") ? new  ArrayList<RequestRecord>() :null;
        // The cache is consulted and filled only for requests that go over the network in
        // executeWithRetries, not for playback or local file, res or jar sources.
        this.cache          = ResponseCache.forSession(this);

        // records a matched series of files for requests and responses
        String path      = sessionOptions.getString("debugrecord");
        // A null or empty option leaves the directory null, and recordExchange then returns at
        // once, so no snapshot files are written.
        this.debugRecordDir =StringUtils.isEmpty(path)?null:
                new File(path);

        // plays back the matched series of files for requests and responses
        path                          =sessionOptions.getString("debugplayback");
        // When set, playback takes priority over every URI scheme: executeWithRetries reads each
        // response from the next snapshot file instead of sending the request.
        this.debugPlaybackDir =StringUtils.isEmpty(path)?null:
                new File(path);

        // The property provider is looked up by the driver URL and chooses the authentication
        // scheme that signs every request.
        BasePropertyProvider options =MetaContext.getPropertyProvider(settings.getUrl());

        // authMode stays null when the option is absent, and selectAuthMethod is then asked for
        // its default choice.
        String authMode =null;
        if(sessionOptions.has("authenticationMethod"))
          authMode =sessionOptions.getString("authenticationMethod");

        this.authenticator =options.selectAuthMethod(authMode);
    }

	@Override
    public ErrorFactory createConnectionInfo()
    {
        // Each call builds a new ErrorFactory bound to the driver URL and this session's logger.
        return new ErrorFactory(settings.getUrl(), getLogger());
    }

    /**
     * Returns {@code True} if starting the session does not need to compute a token.
     * @return
     */
    public boolean isStateless()
    {
        // Returning false makes startSession compute a token before connecting; a subclass that
        // needs no token overrides this to return true.
        return false;
    }

    /**
     * Synchronized so that concurrent first calls build only one client; the per-scheme request
     * configs are captured in the same step, which is why selectRequestConfig calls this method
     * first.
     */
    public synchronized CloseableHttpClient getHttpClient()
    {
        if (this.httpClient==null)
        {
            HttpClientBuilder builder = HttpClientBuilder.create();

            HttpClientConfigurer config =new HttpClientConfigurer(settings, sessionOptions);
            // The configurer applies the driver settings and session options to the builder, and
            // also supplies the plain and SSL request configs kept below.
            config.configure(builder);

            this.httpClient = builder.build();

            this.defaultRequestConfig =config.getDefaultRequestConfig();
            this.sslRequestConfig     =config.getSslRequestConfig();
        }

        return this.httpClient;
    }

    /**
     * Chooses the request config for a request by scheme, and returns null when there is none or
     * when the host matches an entry of the http.nonProxyHosts system property, so the caller then
     * sets no config on the request.
     */
    private RequestConfig selectRequestConfig(HttpRequestBase req)
    {
        // The configs are filled only when the client is built, so the client is created here if
        // no request has done so yet.
        if (this.httpClient==null)
            getHttpClient();

        // Only an "https" URI gets the SSL config; http and any other scheme get the default
        // config.
        RequestConfig config ="https".equals(req.getURI().getScheme()) ?
            this.sslRequestConfig : this.defaultRequestConfig;

        if (config==null)
            return null;

        // hosts listed in http.nonProxyHosts do not use the configured proxy
        String sNonProxy =System.getProperty("http.nonProxyHosts");

        if (StringUtils.isEmpty(sNonProxy))
            return config;

        String hostname = req.getURI().getHost();

        // Each '|'-separated entry is matched by where its '*' wildcards sit, and the first match
        // ends the search by returning null.
        String[] patterns =StringUtils.split(sNonProxy, '|');

        for (String pattern: patterns)
        {
            boolean begins =pattern.startsWith("*");
            boolean ends =pattern.endsWith("*");

            switch((begins?1:0)+(ends?2:0))
            {
                case 1: // starts with *
                    if (hostname.endsWith(pattern.substring(1)))
                        return null;
                    break;

                case 2: // ends with *
                    if (hostname.startsWith(pattern.substring(0, pattern.length() - 1)))
                        return null;
                    
                    break;

                case 0: // no wildcard
                    if (hostname.equals(pattern))
                        return null;

                    break;
                
                default: // starts with AND ends with *
                    // With both wildcards the middle part must occur anywhere in the host, so
                    // "*corp*" matches "mail.corp.net"; Math.max keeps the bounds valid for "*"
                    // alone, whose middle part is empty and so matches every host.
                    if (hostname.contains(pattern.substring(1, Math.max(1, pattern.length() - 1))))
                        return null;
                    break;
            }
        }

        return config;
    }
    /**
     * Returns the inherited driver settings; describeColumns returns the same object typed as a
     * ConnectionFactory.
     */
    public final AbstractApiDriver getDriver()
    {
        return this.settings;
    }

    @Override
    public final ConnectionProperties getConfigProperties()
    {
        return this.sessionOptions;
    }

    @Override
    public final ConnectionProperties getDefaultProperties()
    {
        return this.properties;
    }

    /**
     * The session options; the same as getConfigProperties.
     */
    public final ConnectionProperties getProperties()
    {
        return this.sessionOptions;
    }

    /**
     * The session's mode bits (TRANSACTION_MODE_READ, TRANSACTION_MODE_WRITE); a REST session sets
     * none.
     */
    public int getFlags()
    {
        return 0;
    }

    /**
     * The config (schema-mapping) options; the same as getDefaultProperties.
     */
    public final ConnectionProperties getConnectionProperties()
    {
        return this.properties;
    }

    /**
     * Delegates to the inherited getErrorFactory, the same factory used by the failure paths of
     * executeWithRetries.
     */
    public final ErrorFactory getExceptionFactory()
    {
        return getErrorFactory();
    }

    /**
     * The join metadata of the session's database model, kept as its result metadata.
     */
    public final JoinMetadata getJoinMetadata()
    {
        // Join metadata shares its slot with the result metadata, which buildUriBuilder,
        // executeWithRetries and resolveOption read, so setting it also changes the metadata those
        // methods see.
        return getResultMetadata();
    }

    public final void setJoinMetadata(JoinMetadata joinMetadata)
    {
        setResultMetadata(joinMetadata);
    }

    /**
     * The id of the JDBC connection this session serves (MetaContext.open passes "__connectionid").
     */
    private String connectionId;

    public final void setConnectionId(String connectionId)
    {
        this.connectionId = connectionId;
    }

    /**
     * Reports a warning through the adapter: to the running statement's session context, or kept
     * until one is attached.
     */
    public void addWarning(ConversionException warning)
    {
        getSession().reportError(warning);
    }

    /**
     * Logs a response that could not be read; the caller raises the error.
     */
    public void recordFailure(String uri, IOException error, long duration)
    {
        // Nothing is built or logged unless CONFIG is enabled; the method neither throws nor wraps
        // the error.
        if (getLogger().isLoggable(Level.CONFIG))
            getLogger().start().
                put("uri", uri).
                put("e", String.valueOf(error)).
                putValue("duration", Long.valueOf(duration)).
                log(Level.CONFIG, "PhoenixSession.readResponse");
    }

    /**
     * Values bound to the session by name, which static columns of a response take; none by
     * default.
     */
    public Map<String, String> getBinds()
    {
        return null;
    }

    /**
     * A step an adapter adds to the build of the metadata model, after the native catalog is read.
     */
    public interface Extension
    {
        boolean isEnabled();

        void apply(RestSession session);
    }

    /**
     * The adapter's extension of the model build, or null; none by default.
     */
    public Extension getExtension()
    {
        return null;
    }

    public final boolean hasExtension()
    {
        // True only when a subclass overrides getExtension to return a non-null step.
        return getExtension() != null;
    }

    /**
     * Whether the cached model of the named native schema must be rebuilt; no by default.
     */
    public boolean needsRefresh(String nativeName)
    {
        return false;
    }

    public boolean isUppercaseIdentifiers()
    {
        // Read from the application options held in properties, not from the session options.
        return properties.getBoolean("uppercaseidentifiers");
    }

    public final ResponseCache getCache()
    {
        return this.cache;
    }

    /**
     * Called before a request is sent, so that subclasses can add cookies or other data to it.
     *
     * @param req
     * @param operation
     */
    public void onRequest(HttpRequestBase req, RequestType operation)
    {
    }

    /**
     * A response was just received, so if any cookies set or other data returned, this is the place
     *  to store it.
     * @param res
     */
    public void onResponse(CloseableHttpResponse res, RequestType operation)
    {
    }

    @Override
    public abstract String translateQuery(QueryBlock query);

    @Override
    public long countRows(TableMeta table)
    {
        return -1L;
    }

    @Override
    public dratalix.phoenix6_00_1096.api.io.ColumnMetadataSource executeStatement(Operation operation, Parameter[] context,
        Object[] parameterArray)
    {
        return null;
    }

    @Override
    public void setFetchRange(QueryBlock query, int startIndex, int endIndex)
    {
        // The start and end indexes are passed through unchanged as a Range on the query.
        query.setRange(
            new Range(startIndex, endIndex));
    }

    public Map<String, String> getDefaultQueryOptions()
    {
        // A new map is built on each call, so callers may change it without affecting later calls.
        Map<String, String> queryOptions =new HashMap<String, String>();

        Map<String, String> propertyOptions =getConfigProperties().getMap("defaultqueryoptions");

        if (propertyOptions!=null)
            for (Map.Entry<String, String> entry: propertyOptions.entrySet())
                queryOptions.put(
                    entry.getKey()+"/*",
                    entry.getValue());

        return queryOptions;
    }

    @Override
    public void registerTable(Operation table)
    {
    }

    public void setNestingLevel(int value)
    {
        nestingLevel =value;
    }

    public int getNestingLevel()
    {
        return nestingLevel;
    }

    @Override
    public int executeBatch(Batch batch)
    {
        // Batches are rejected with the library error of this code instead of being run.
        throw SqlErrors.newError(
            9073);
    }

    @Override
    public HashMap<String, Integer> mapNamesToIndexes(AbstractColumnSet columns)
    {
        // Like the column-map methods that follow, this raises an unsupported-operation error
        // labelled with the given statement text instead of returning a map.
        throw ErrorFactory.unsupported(
            "CREATE TABLE");
    }

    @Override
    public HashMap<String, Integer> getColumnMap(TableMeta table, boolean exclusive)
    {
        throw ErrorFactory.unsupported(
            "DROP TABLE");
    }

    @Override
    public HashMap<String, Integer> getColumnMapFor(
        TableMeta factTable, AbstractReader reader, int chunk)
    {
        throw ErrorFactory.unsupported(
            "ALTER TABLE ADD COLUMN");
    }

    @Override
    public HashMap<String, Integer> getIndexMap(ColumnMetadata column)
    {
        throw ErrorFactory.unsupported(
            "ALTER TABLE DROP COLUMN");
    }

    @Override
    public HashMap<String, Integer> getKeyMap(
        TableMeta factTable, ColumnMetadata column,
        BaseTableMeta baseTable)
    {
        throw ErrorFactory.unsupported(
            "ALTER TABLE ADD FOREIGN KEY");
    }

    @Override
    public long currentTime()
    {
        // Wall-clock milliseconds, the same clock executeWithRetries uses for durations and retry
        // deadlines.
        return System.currentTimeMillis();
    }

    @Override
    public ResultCursor queryRows(TableMeta table, Expression filter, long limit)
    {
        return null;
    }

    @Override
    public dratalix.phoenix6_00_1096.api.io.Operation openPipe(dratalix.phoenix6_00_1096.api.io.Operation.Options options)
    {
        return null;
    }

    @Override
    public int getChunkCount(int size)
    {
        return 0;
    }

    @Override
    public Operation[] getTables()
    {
        // The shared empty array is returned, so no tables are registered at this level.
        return NO_PLACEHOLDERS;
    }

    @Override
    public void setReady(boolean enabled)
    {
        // Like the other counter accessors below, this updates the delegate session when connect
        // has created one, and otherwise the local field, so sessions that share a delegate share
        // its counts.
        if (this.delegate==null)
            this.openCount++;
        else this.delegate.setReady(enabled);

        // The enabled and disabled counts are always kept locally, even with a delegate; getLimit
        // and getOffset return them.
        if (enabled) this.enabledCount++;
        else this.disabledCount++;
    }

    @Override
    public int getCount()
    {
        // Reads openCount, which setReady and connect increment and setLimit overwrites;
        // executeWithRetries bumps it once per attempt through setLimit(getCount()+1).
        if (this.delegate==null)
            return this.openCount;

        return this.delegate.getCount();
    }

    @Override
    public void setLimit(int value)
    {
        if (this.delegate==null)
            this.openCount=value;
        else this.delegate.setLimit(value);
    }

    @Override
    public int getLimit()
    {
        return this.enabledCount;
    }

    @Override
    public int getOffset()
    {
        return this.disabledCount;
    }

    @Override
    public long getByteCount()
    {
        if (this.delegate==null)
            return this.rowCount;

        // Returns rowCount, the running total of rows fetched, which executeWithRetries raises
        // after each SELECT that yields rows.
        return this.delegate.getByteCount();
    }

    @Override
    public void setOffset(int count)
    {
        // Adds to rowCount, while setByteCount below overwrites it.
        if (this.delegate==null)
            this.rowCount+=count;
        else this.delegate.setOffset(count);
    }

    @Override
    public void setByteCount(long count)
    {
        if (this.delegate==null)
            this.rowCount=count;
        else this.delegate.setByteCount(count);
    }

    @Override
    public int getState()
    {
        // statementCount is read here, raised by advance, lowered by rewind and set by
        // setBlockSize.
        if (this.delegate==null)
            return this.statementCount;

        return this.delegate.getState();
    }

    @Override
    public void advance()
    {
        if (this.delegate==null)
            this.statementCount++;
        else this.delegate.advance();
    }

    @Override
    public void rewind()
    {
        if (this.delegate==null)
            this.statementCount--;
        else this.delegate.rewind();
    }

    @Override
    public void setBlockSize(int count)
    {
        if (this.delegate==null)
            this.statementCount=count;
        else this.delegate.setBlockSize(count);
    }

    @Override
    public int getBlockSize()
    {
        // fetchCount is read here, raised by reset, lowered by close2 and set by setPriority.
        if (this.delegate==null)
            return this.fetchCount;

        return this.delegate.getBlockSize();
    }

    @Override
    public void reset()
    {
        if (this.delegate==null)
            this.fetchCount++;
        else this.delegate.reset();
    }

    @Override
    public void close2()
    {
        if (this.delegate==null)
            this.fetchCount--;
        else this.delegate.close2();
    }

    @Override
    public void setPriority(int priority)
    {
        if (this.delegate==null)
            this.fetchCount=priority;
        else this.delegate.setPriority(priority);
    }

    @Override
    public int getPriority()
    {
        // commitCount is read here, raised by open2, lowered by flush and set by setTimeout.
        if (this.delegate==null)
            return this.commitCount;

        return this.delegate.getPriority();
    }

    @Override
    public void open2()
    {
        if (this.delegate==null)
            this.commitCount++;
        else this.delegate.open2();
    }

    @Override
    public void flush()
    {
        if (this.delegate==null)
            this.commitCount--;
        else this.delegate.flush();
    }

    @Override
    public void setTimeout(int commitCount)
    {
        if (this.delegate==null) this.commitCount =commitCount;
        else this.delegate.setTimeout(commitCount);
    }

    /**
     * Local counters used only when there is no delegate session; each accessor pair above is
     * wired to one of these fields, so the method names do not describe the field they change.
     */
    private int        statementCount=          0;
    private int        fetchCount    =          0;
    private int        commitCount=             0;
    private long       rowCount        =0l;

    private int        openCount     =0;
    private int        enabledCount  =0;
    private int        disabledCount =0;

    /**
     * Time of the last session reset.
     */
    private long       lastResetTime =0;

    public final List<RequestRecord> getRecordedEvents()
    {
        // Returns the live list, or null when recording is off; executeWithRetries adds to it
        // while holding the list's monitor, so a reader should hold the same lock while iterating.
        return this.recordedEvents;
    }

    public final URI buildUri(String relativeUri, List<NameValuePair> parameters)
        throws URISyntaxException
    {
        // Uses the result metadata, if any, for the server name fallback, and builds the URI at
        // once; URISyntaxException comes from that build.
        return buildUriBuilder(relativeUri, parameters, null).build();
    }
    
    public final URIBuilder buildUriBuilder(CharSequence relativeUri, List<NameValuePair> parameters,
        AbstractColumnMetadata metadata)
    {
        // The scheme, port and server path start from the session options and may be replaced
        // below by the driver base URI, the metadata or the relative URI itself.
        String     encryptionMethod =this.sessionOptions.getString("encryptionMethod");
        Integer    port             =this.sessionOptions.getInteger("portnumber");
        String     hostname         =null;
        boolean    injectEndpoint  =true;

        String      serverPath =this.sessionOptions.getString("serverpath");

        // Without explicit metadata the latest result metadata is used, so the base URI of the
        // last response's metadata can supply the host.
        if (metadata==null)
            if (getResultMetadata()!=null)
                metadata = (AbstractColumnMetadata)getResultMetadata().getMetadata();

        // A ZephyrDriver base URI wins over the servername option; when it is null, injectEndpoint
        // becomes false and the host's scheme prefix is then not used to pick the encryption
        // method.
        if (this.settings instanceof ZephyrDriver)
        {
            hostname       =((ZephyrDriver)this.settings).getBaseUri();
            injectEndpoint = hostname != null;
        }

        // Host fallback order is the servername option, then the metadata base URI, then the
        // relative URI itself, which then becomes the whole location with an empty encryption
        // method, giving the "file" scheme and no server path.
        if (hostname==null)
        {
        	hostname =this.sessionOptions.getString("servername");

            // if none provided, see if the server name was provided in the metadata.
            if (metadata!=null)
            {
                if (hostname==null)
                    hostname =metadata.getBaseUri();
            }
        
            // if there is still no server name, the relative URI is used
            // as the location, e.g. a path on the file system
        	if (hostname==null)
        	{            
	        	encryptionMethod ="";
                hostname         =relativeUri.toString();
                serverPath       =null;
                relativeUri      =null;
            }
        }

        if (injectEndpoint)
        {
            if (hostname.startsWith("https:"))       encryptionMethod ="SSL";
            if (hostname.startsWith("http:"))        encryptionMethod ="NoEncryption";
        }

        return createUriBuilder(
            encryptionMethod, hostname, port, serverPath, relativeUri, parameters);
    }

    /**
     * Builds a URIBuilder from separate parts: the encryption method chooses the scheme, a scheme
     * prefix on the host is removed, a path inside the host replaces the server path, and the
     * server path and relative URI are joined with exactly one '/'.
     */
    public final static URIBuilder createUriBuilder(
        String     encryptionMethod, String hostname, Integer port, String serverPath,
        CharSequence relativeUri,    List<NameValuePair> parameters)
    {
        String      sScheme;
        String       sInitialPath;
        CharSequence path;

        // A port of 0 means no explicit port, because only a positive port is set on the builder.
        if (port==null)
            port=Integer.valueOf(0);

        // Default ports are dropped, so SSL with 443 or NoEncryption with 80 gives a URI with no
        // port, while SSL with 8443 keeps it.
        if ("SSL".equalsIgnoreCase(encryptionMethod))
        {
            sScheme="https";
            if (port==443) port=Integer.valueOf(0);
        }
        else if ("NoEncryption".equalsIgnoreCase(encryptionMethod))
        {
            sScheme="http";
            if (port==80) port=Integer.valueOf(0);
        }
        else
        {
            // Any other value, including null or the empty string chosen by buildUriBuilder for a
            // bare path, gives a local "file" URI.
            sScheme="file";
        }


        if (hostname==null)
            hostname="";

        // remove any scheme that was present in the host name
        if (hostname.length()>0)
        {
            if (hostname.startsWith("https:"))
            {
                hostname = hostname.substring(6);
            }
            else if (hostname.startsWith("http:"))
            {
                hostname   =hostname.substring(5);
            }
            else if (hostname.startsWith("file:"))
            {
                hostname=hostname.substring(5);
                sScheme="file";
            }
            else if (hostname.startsWith("res:"))
            {
                hostname=hostname.substring(4);
                sScheme="res";
            }
        }
        
        // With the surrounding '/' characters stripped, "//api.example.com/v2" becomes
        // "api.example.com/v2", and the first '/' at index 15 splits it into host
        // "api.example.com" and server path "/v2".
        sInitialPath   =StringUtils.strip(hostname, '/');
        int      index =sInitialPath.indexOf('/');

        // if the host name contains a path, it replaces the server path
        if (index>-1)
        {
            serverPath   = sInitialPath.substring(index);
            hostname     = sInitialPath.substring(0, index);
        }

        // an empty server path represents '/'; ensure it starts with '/' and
        // does not double up on the '/' when joined with the relative URI
        if (serverPath==null) serverPath="/";
        if (serverPath.startsWith("/")==false) serverPath="/"+serverPath;

        // Examples of the joins below: "/v2/" with "/items" gives "/v2/items", a null relative URI
        // gives "/v2/", "/v2" with "/items" gives "/v2/items", and "/v2" with "items" gives
        // "/v2/items".
        if (serverPath.endsWith("/") && relativeUri!=null && relativeUri.length()>0 &&
            relativeUri.charAt(0)=='/')
        {
            // the last character of the server path and the first character of the endpoint
            // are both '/' characters.
            path =serverPath+relativeUri.toString().substring(1);
        }
        else if (relativeUri==null)
        {
            path =serverPath;
        }
        else if (serverPath.endsWith("/") || relativeUri.length()>0 && relativeUri.charAt(0)=='/')
        {
            // exactly one of the '/' characters at the end of server path 
            // or at the front of the endpoint is present.
            path = serverPath+relativeUri;
        }
        else
        {
            // neither the last character of the server path is '/'
            // nor is the first character of the endpoint.
            path =serverPath+'/'+relativeUri;
        }

        URIBuilder builder =new URIBuilder();

        builder.setScheme (sScheme);
        builder.setHost(hostname);
        builder.setPath(
            path.toString());

        if (port>0)
            builder.setPort(port);
    
        // The parameters replace the builder's query; null leaves the URI without a query.
        if (parameters!=null)
            builder.setParameters(parameters);

        return builder;
    }

    /**
     * Only SELECT requests are marked optimizable for the response stream, and the request is
     * released in the finally block whether the call returns or throws.
     */
    public final ApiResponse executeRequest(HttpRequestBase request, RequestType operation,
        PageState state, String statementText)
    {
        try
        {
            return executeWithRetries(request, operation, state, operation==RequestType.SELECT, 
                ResponseFormat.AUTO, statementText);
        }
        finally
        {
            StringUtils.release(request);
        }
    }

    /**
     * Same as executeRequest, except that the caller states the response format instead of letting
     * it be detected.
     */
    public final ApiResponse executeRequestWithMode(HttpRequestBase request, RequestType operation,
        PageState state, ResponseFormat responseFormat, String statementText)
    {
        try
        {
            return executeWithRetries(request, operation, state, operation==RequestType.SELECT, 
                responseFormat, statementText);
        }
        finally
        {
            StringUtils.release(request);
        }
    }

    /**
     * Retrieve an Internet resource.
     *
     * @param request HTTP GET request to invoke.
     * @param responseFormat Expected response format.
     * @param statementText string to log as SQL equivalent to the request.
     * @return Response object.
     */
    public final ApiResponse executeGet(HttpGet request, ResponseFormat responseFormat, String statementText)
    {
    	try
    	{
    		// A GET always runs as a SELECT without page state, so no rows are parsed into a page
    		// and only the ApiResponse is returned.
    		return executeWithRetries(request, RequestType.SELECT, null, true, 
    			responseFormat, statementText);
    	}
    	finally
    	{
    		StringUtils.release(request);
    	}
    }

    
    /**
     * Sets the key under which request/response snapshots are recorded and played back.
     * 
     * @param recordKey
     */
    public final void setRecordKey(String recordKey)
    {
        // The key names the snapshot series for both recording and playback; it must be set before
        // the first request to take effect, because recordExchange and playback read the record
        // header only while snapshotIndex is 0.
        this.recordKey =recordKey;
    }

    /**
     * Runs one request with retries: each pass gets a response, records and logs it, picks an
     * ActionRule and then returns, retries, resets the session or throws. The retry count changes
     * inside the loop, and every attempt ends in the finally block that releases the response.
     */
    private final ApiResponse executeWithRetries(HttpRequestBase request, RequestType operation,
        PageState pageState, boolean optimizable, ResponseFormat responseFormat,
        String statementText)
    {
        // reset time seen before the request, so that a reset already done by another request is not repeated
        long              lastTime  =this.delegate==null?this.lastResetTime:this.delegate.getLastAccessTime();

        // The request is signed and passed to onRequest once before the loop; only the RESET and
        // REAUTHENTICATE branches sign it again, after the token changes.
        this.authenticator.addAuthHeader(this, request, operation);
        
        onRequest(request, operation);

        CloseableHttpResponse response     =null;
        RequestRecord         record       =null;

        TraceLogger2       logger     =getLogger();
        ErrorFactory    errorFactory =getErrorFactory();

        int               retries =0;
        // A LOGIN gets a limit of 1, so at most two attempts (tryNumber 0 and 1); other operations
        // use wsretrycount, and the branches below may lower or raise this limit between attempts.
        int               retryTimeoutSeconds=operation==RequestType.LOGIN?1:this.sessionOptions.getInteger("wsretrycount").intValue();
        // Overall deadline in milliseconds: for example wsretrycount 3 and wstimeout 30 give
        // (3+1)*30*1000 = 120000 ms from now, after which a retry fails instead of sleeping.
        long              retryTimeoutMS=(retryTimeoutSeconds+1)*this.sessionOptions.getInteger("wstimeout").intValue()*1000L;
        long              maxRetryTime     =System.currentTimeMillis()+retryTimeoutMS;
        
        long              duration    =0l;
        boolean           reauthorized=false;
        boolean           tokenRefreshed    =false;
        // The stream collects the response body and is shared by every response source; SELECT
        // requests are marked optimizable.
        RowStream responseStream=new RowStream(optimizable);

        request.setHeader("Accept-Encoding", "gzip,x-gzip,deflate");
        
        // A User-Agent set by the caller or by onRequest is kept; the default one is added only
        // when none is present.
        if (request.getFirstHeader("User-Agent")==null)
            request.setHeader("User-Agent", "Example Vendor "+this.settings.getUrl()+ " Driver");

        IOException error =null;
        boolean   retryable=false;

        for (int tryNumber =0; tryNumber<=retryTimeoutSeconds; tryNumber++)
        {
            error     =null;
            retryable =false;
            response  =null;

            SessionContext  context  =getSqlContext();
            // The logged statement is the running SQL when a context exists, else the caller's
            // text prefixed with "--".
            String   statement=context==null?"--"+statementText:context.getSql();

            // Set only for responses fetched over the network, so playback and local file, res or
            // jar responses are never stored in the cache.
            boolean  mayBeCached =false;

            try
            {
                if (logger.isLoggable(Level.FINE))
                {
                    logger.start();
                    logRequest(logger, operation, request);
                    logger.log(Level.FINE, statementText);
                }

                duration =0l;

                IOException attemptError =null;
                long startTime =System.currentTimeMillis();

                try
                {
                    // plays back the matched series of files for requests and responses
                    if (this.debugPlaybackDir != null)
                    {
                        // On the first playback the index comes from the record header (the stored
                        // index plus one, or 0 when the key does not match); later calls step it
                        // by one, so a header holding index 4 makes playback start at snapshot 5.
                        this.snapshotIndex = this.snapshotIndex==0 ? readRecordHeader(this.debugPlaybackDir,
                                this.recordKey != null ? this.recordKey : this.recordSnapshotId) :
                                (this.snapshotIndex + 1);

                        File file=snapshotFile(this.debugPlaybackDir, this.snapshotIndex);

                        response =new ResponseSource(
                            request, responseStream, file, this.recordSnapshotId);

                        // The first snapshot read provides the snapshot id when neither recording
                        // nor a record key has set one.
                        if (this.recordSnapshotId==null)
                            this.recordSnapshotId=((ResponseSource)response).getSnapshotId();

                        // The header is rewritten after each playback, so a later session with the
                        // same key resumes at the next snapshot.
                        writeRecordHeader(this.debugPlaybackDir, this.recordKey, this.snapshotIndex);
                    }
                    else if (request.getURI().getScheme()==null || request.getURI().getScheme().equals("file"))
                    {
                        String sInitialPath=request.getURI().getSchemeSpecificPart();

                        response =new ResponseSource(
                            responseStream, ResponseSource.Kind.FILE, this, sInitialPath, responseFormat);
                    }
                    else if (request.getURI().getScheme().equals("res"))
                    {
                        String sInitialPath =StringUtils.strip(request.getURI().getSchemeSpecificPart(), '/');

                        response =new ResponseSource(
                            responseStream, ResponseSource.Kind.RES, this, sInitialPath, responseFormat);
                    }
                    else if (request.getURI().getScheme().equals("jar"))
                    {
                        String sInitialPath =request.getURI().toString();

                        response =new ResponseSource(
                            responseStream, ResponseSource.Kind.JAR, this, sInitialPath, responseFormat);
                    }
                    else
                    {
                        // Returning from inside this try still runs the inner and outer finally
                        // blocks, so a cache hit is counted, recorded with a null response and
                        // passed to handleResponse and onResponse with null.
                        ApiResponse cached=this.cache.lookup(request);

                        // A pinned cache answers without any network check; otherwise an entry is
                        // served directly only when it has no ETag and has not expired at
                        // startTime, and an entry with an ETag is revalidated below.
                        if (cached!=null)
                        {
                            // a pinned cache always answers from the cache
                        	if (this.cache.isPinned())
                                return cached;

                            // still valid and no entity tag to revalidate with
                            if (cached.getETag()==null && !cached.isExpired(startTime))
                                return cached;
                        }

                        RequestConfig config =selectRequestConfig(request);

                        // With no config the request keeps the client's defaults, as happens for
                        // hosts matched in http.nonProxyHosts.
                        if (config!=null)
                        {
                            request.setConfig(config);
                        }

                        boolean ifMatch =false;

                        if (cached!=null && cached.getETag()!=null)
                        {
                            ifMatch=true;
                            request.setHeader("If-None-Match", cached.getETag());
                        }

                        response =getHttpClient().execute(request, responseStream, null);

                        // A 304 answer to an If-None-Match request means the cached entry is still
                        // current, so it is returned after the exchange is recorded, and the cache
                        // is not updated.
                        if (ifMatch && response.getStatusLine().getStatusCode()==304)
                        {
                            // no new content from the service
                            recordExchange(request, operation, statement, context, startTime, response, responseStream,
                                this.recordedEvents==null);
                            return cached;
                        }

                        mayBeCached =true;
                    }

                    // Every response that was not answered from the cache reaches recordExchange,
                    // which writes a snapshot only when a record directory is configured.
                    recordExchange(request, operation, statement, context, startTime, response, responseStream, 
                        this.recordedEvents==null);

                }
                catch (ConnectException exception)
                {
                    // A connection failure is not thrown here: the response stays null, and the
                    // action rules below decide whether to retry or fail with a connect error
                    // built from attemptError.
                    attemptError =exception;
                }
                catch (IOException exception)
                {
                    attemptError =exception;
                    // Other I/O errors are kept for the event record and rethrown to the outer
                    // catch, which ends the loop.
                    throw exception;
                }
                finally
                {
                    // Bumps the open counter once per attempt, on the delegate when there is one,
                    // even when the attempt failed or was answered from the cache.
                    setLimit(getCount()+1);

                    duration    =System.currentTimeMillis()-startTime;

                    // One record is added per attempt: an identity page logs offset 0 and count 1,
                    // other pages log their row source's offset and count, and a request without
                    // page state logs 0, 0 and -1.
                    if (this.recordedEvents!=null)
                    {
                        if (pageState!=null)
                        {
                            if (pageState.getPageSpec().isIdentity())
                            {
                                record = new RequestRecord(
                                    statement, request, response, duration,
                                    0, 1, pageState.getFieldCount());
                            }
                            else
                            {
                                record = new RequestRecord(
                                    statement, request, response, duration,
                                    pageState.getRowSource().offset(),
                                    pageState.getRowSource().count(),
                                    pageState.getFieldCount());
                            }
                        }
                        else
                        {
                            record       =new RequestRecord(statement, request, response, duration, 0, 0, -1);
                        }

                        // record that an error occurred
                        if (attemptError!=null)
                        {
                            record.setError(
                                attemptError);
                        }

                        synchronized(this.recordedEvents)
                        {
                            this.recordedEvents.add(record);
                        }
                    }
                }

                if (logger.isLoggable(Level.FINE))
                {
                    logger.start();
                    logResponse(logger, operation, response, attemptError);
                    logger.log(Level.FINE, statementText);
                }

                // Counts the attempt through setReady(false), which also bumps the open counter
                // and the disabled count.
                setReady(false);

                ApiResponse result =null;

                try
                {
                    // An ApiResponse is built only when some response exists; after a connection
                    // failure result stays null and the action rule is chosen with a null result.
                    if (response!=null)
                    {
                        result =new ApiResponse(this, request, response, responseStream, duration, responseFormat);
                    
                        if (mayBeCached)
                        {
                            this.cache.store(
                                operation, request, result);
                        }

                        if(record != null)
                        {
                            record.setFormat(result.getFormat());
                            record.setBytes(result.getSize());
                        }
                    }
                }
                catch(ConnectException ignored)
                {
                }
                catch (IOException exception)
                {
                    // logAndRethrow throws for any non-null exception, so a body that cannot be
                    // mapped ends the call as an I/O failure naming the URI.
                    logAndRethrow(request.getURI().toString(),
                        exception, duration);

                    throw getErrorFactory().ioFailure(
                        exception, "I/O Error in mapping response",
                            "[uri="+request.getURI().toString()+']', false);
                }

                if (pageState!=null && result!=null)
                    pageState.setSource(result);

                // Actions registered on the latest result metadata take precedence; without them
                // the driver's default handlers choose the rule.
                Map            resultHandlers=null;

                if (getResultMetadata()!=null)
                {
                    AbstractColumnMetadata metadata=(AbstractColumnMetadata)getResultMetadata().getMetadata();
                    if (metadata!=null)
                        resultHandlers=metadata.getActions();
                }

                // if there are no custom handlers registered for result meta data, use the defaults
                if (resultHandlers==null)
                   resultHandlers=this.settings.getHandlers();

                ActionRule actionRule =this.settings.findHandler(
                    resultHandlers, operation, result);

                long           retryDelay =-1L;

                boolean               retry       =false;

                FetchStatus action =actionRule.getAction();

                // a failed login is not resolved by logging in again
                if (operation==RequestType.LOGIN &&
                    action==FetchStatus.REAUTHENTICATE)
                {
                    action   =FetchStatus.FAIL;
                }

                // if this is a sign out, then we can ignore all other errors
                if (operation==RequestType.GOODBYE)
                    action =FetchStatus.OK;

                switch (action)
                {
                    case OK:
                    {
                        // Setting the limit to 0 means no further attempt would be made; the code
                        // after the switch parses the page and returns.
                        retryTimeoutSeconds=0;
                        break;
                    }

                    case ZERO_ROWS:
                    {
                        // The rows are dropped, and parsing is skipped later because that check
                        // reads the rule's own action, which is not OK here.
                        result.clearRows();
                        retryTimeoutSeconds=0;
                        break;
                    }

                    case RETRY_AFTER:
                    {
                        retry =true;
                        // The delay comes from the response, or 1 ms when there was none; it is
                        // used as milliseconds by Thread.sleep below.
                        retryDelay = result == null ? 1L : result.getRetryDelay();
                        break;
                    }

                    case RETRY_ONCE:
                    {
                        // Only the first attempt may retry: the limit becomes 1 so exactly one
                        // more attempt runs, and a second RETRY_ONCE raises the mapped failure.
                        if (tryNumber==0)
                        {
                            retryTimeoutSeconds   =1;
                            retry =true;
                            retryDelay=result==null?1L:result.getRetryDelay();
                            break;
                        }

                        throw buildFailure(
                            operation, actionRule, result, null, request, statementText,
                            pageState!=null && pageState.getPageSpec().isIdentity());
                    }

                    case RETRY_GOOGLE:
                    {
                        // exponential delay plus a random part to spread the bursts out
                        retry   =true;
                        // Delay in milliseconds for attempt n is 1000*(2^n + r) with r in [0,1):
                        // attempt 0 waits 1000 to 2000 ms and attempt 2 waits 4000 to 5000 ms; the
                        // limit is capped at 5, so at most six attempts.
                        retryDelay =(long)(1000.0*(Math.pow(2.0, tryNumber)+Math.random()));
                        if (retryTimeoutSeconds>5) retryTimeoutSeconds=5;
                        break;
                    }

                    case RETRY_AWS:
                    {
                        // exponential delay, at most five minutes
                        retry   =true;
                        // Delays are 100*2^n ms (100, 200, 400 ...) and reach the 300000 ms cap at
                        // attempt 12, where 409600 would be computed.
                        retryDelay =(long)(100.0*Math.pow(2.0, tryNumber));
                        if (retryDelay>300000L)   retryDelay=300000L;
                        break;
                    }

                    case RETRY_FIXED:
                    {
                        retry=true;
                        // The fixed delay comes from the latest result metadata, or 1000 ms when
                        // no metadata is known.
                        retryDelay =getResultMetadata()!=null && getResultMetadata().getMetadata()!=null ?
                            ((AbstractColumnMetadata)getResultMetadata().getMetadata()).getDelay() : 1000L;
                        break;
                    }

                    case RESET:
                    {
                        // A fresh token is computed unless another request reset the session after
                        // this one started, as resetSession compares lastTime.
                        resetSession(lastTime, /*remote*/ false);

                        // A LOGIN is not retried here; with retry false it falls through to the
                        // end of the loop body and returns the response without parsing rows.
                        if (operation==RequestType.LOGIN)
                        {
                            retry=false;
                            break;
                        }

                        // The request was signed with the old token before the loop, so it is
                        // signed again and passed to onRequest before the retry.
                        this.authenticator.addAuthHeader(this, request, operation);

                        onRequest(request, operation);

                        retry=true;
                        break;
                    }

                    case REAUTHENTICATE:    // the token is no longer valid but a new one can be obtained
                    {
                        // The token is refreshed at most once per call; a second REAUTHENTICATE
                        // raises the mapped failure instead of looping.
                        if (tokenRefreshed)
                            throw buildFailure(
                                operation, actionRule, result, null, request, statementText,
                                pageState!=null && pageState.getPageSpec().isIdentity());

                        tokenRefreshed=true;

                        resetSession(lastTime, /*remote*/ true);

                        if (operation==RequestType.LOGIN)
                        {
                            retry=false;
                            break;
                        }

						this.authenticator.addAuthHeader(this, request, operation);
			
						onRequest(request, operation);
            
						retry=true;

                        // Ensures a retry can happen even when the retry count allowed only the
                        // first attempt.
                        if (tryNumber==0 && retryTimeoutSeconds==0)
                        { 
                           retryTimeoutSeconds=1;
                        }
                        break;
                    }

                    default:
                    {
                        if (attemptError!=null && !(attemptError instanceof IOException))
                            attemptError=new IOException(attemptError);

                        // FAIL and every other action not handled above end the call with a
                        // failure mapped from the response, or from the connection error when
                        // there is no response.
                        throw buildFailure(
                            operation, actionRule, result, (IOException) attemptError, request, statementText,
                            pageState!=null && pageState.getPageSpec().isIdentity());
                    }
                }

                // if it is a retryable error code, then sleep and retry
                if (retry)
                {
                    // Once the deadline set before the loop has passed, no more attempts are made,
                    // even if the retry count allows them.
                    if (System.currentTimeMillis()>maxRetryTime)
                        throw errorFactory.failure(
                            (Exception) null, "No valid response after maximum retries and maximum wait time has been exceeded.");

                    if (retryDelay > 0L)
                    {
                        long currentTime =System.currentTimeMillis();

                        // The wait is trimmed to the time left: for example a 5000 ms delay with
                        // 3000 ms to the deadline sleeps 3000 ms.
                        if (currentTime+retryDelay>maxRetryTime)
                        {
                            retryDelay=Math.max(0L, maxRetryTime-currentTime);
                        }
                    }
                    
                    if(retryDelay > 0L)
                    {
                        try
                        {
                            Thread.sleep(retryDelay);
                        }
                        catch (InterruptedException interrupted)
                        {
                            // quit retrying if we are interrupted
                            Thread.currentThread().interrupt();
                            throw errorFactory.failure(
                                (Exception) null, "No valid response and retry has been aborted.");
                        }
                    }

                    // Continuing still runs the outer finally block, which closes this attempt's
                    // response before the next try.
                    continue;
                }

                if(record != null)
                    record.setRecordCount(1);

                int totalRecords = 0;

                // Rows are parsed only when the rule's own action is OK and a page state exists
                // that has not been cancelled; other accepted actions return the response
                // unparsed.
                if (actionRule.getAction()==FetchStatus.OK)
                {
                    totalRecords =1;

                    if (pageState!=null && !pageState.isCancelled())
                    {
                        int pageRecords =0;

                        switch (result.getFormat())
                        {
                            case CSV:
                                // The parser calls cast this session to RestConnection, so a
                                // subclass whose requests reach this point must implement that
                                // type.
                                pageRecords =ResponseParser.parseCsvRows((RestConnection)this, pageState, result);
                                break;

                            case JSON:
                            case XML:
                            {
                                pageRecords =ResponseParser.parsePage((RestConnection)this, pageState, result, response);

                                // When the paging spec names a has-more parameter and its value is
                                // found in the response text, that value becomes the page state's
                                // row count.
                                String metaName =pageState.getPageSpec().getSpec().getPagingHasMoreParam();

                                if (metaName!=null)
                                {
                                    String metaValue=StringUtils.extract(result.getText(), metaName);

                                    if (metaValue!=null)
                                    {
                                        pageState.setRowCount(
                                            StringUtils.parseInt(metaValue));
                                    }
                                }
                                break;
                            }

                            case TEXT:
                                pageRecords =ResponseParser.parsePage((RestConnection)this, pageState, result, response);
                                break;

                            case EMPTY:
                            case MAP:
                                break;

                            default:
                            {
                                // Other formats end the call: a response error is rethrown when
                                // present, else a RuntimeException names the format.
                                if (result.getError()!=null)
                                    throw result.getError();

                                throw new RuntimeException(result.getFormat()+" responses not handled at this time");                
                            }
                        }

                        // The page index is set to the number of records parsed from this page,
                        // and the total counted is the page state's row list size.
                        pageState.setPageIndex(pageRecords);

                        totalRecords = pageState.getRows().size();
                    }
                }

                if(record != null)
                    record.setRecordCount(totalRecords);

                // increment the global number of rows fetched
                if (totalRecords>0 && operation==RequestType.SELECT)
                    setByteCount(getByteCount()+totalRecords);

                return result;
            }
            catch (ConnectException exception)
            {
                error        =exception;
                retryable    =true;
            }
            catch (SocketTimeoutException exception)
            {
                error        =exception;
                retryable    =true;
            }
            catch (IOException exception)
            {
                error        =exception;
                retryable    =false;
                // Any other I/O error ends the loop at once, and the code after the loop rethrows
                // it.
                break;
            }
            finally
            {
                // release the HTTP response
                this.authenticator.handleResponse(response, operation);
                
                if (error==null) onResponse(response, operation);
                StringUtils.closeQuietly(response);
            }
        }

        // Reached when the loop ends: a caught I/O error is rethrown by logAndRethrow, else the
        // retries ran out without an accepted response.
        if (error!=null)
            logAndRethrow(request.getURI().toString(),
                error, duration);

        throw errorFactory.failure((Exception) null, "No valid response after maximum retries has been exceeded.");
    }

    private static File snapshotFile(File requestDir, int number)
    {
        // Snapshot files sit in the record or playback directory, named "snapshot." followed by
        // the index as formatted by IntFormatter.
        return new File(requestDir, "snapshot." + IntFormatter.format(number, 10, 5));
    }

    /**
     * Stores the record key and the snapshot index in the record file of the directory.
     *
     * @param snapshotIndex
     * @param recordKey
     */
    protected void writeRecordHeader(File requestDir, String recordKey, int snapshotIndex) throws IOException
    {
        // Without a record key the header goes under the snapshot id, as the playback reads it.
        if (recordKey==null)
            recordKey =this.recordSnapshotId;

        // The file is overwritten on each call and holds an int byte length, the key bytes in
        // StringUtils.CHARSET and the int snapshot index, the layout readRecordHeader expects.
        DataOutputStream out =new DataOutputStream(
            new FileOutputStream(new File(requestDir, RECORD_FILE_NAME)));
        try
        {
            byte[] bytes =recordKey.getBytes(StringUtils.CHARSET);

            out.writeInt(bytes.length);
            out.write(bytes);
            out.writeInt(snapshotIndex);
        }
        finally {StringUtils.closeQuietly(out);}
    }

    /**
     * Returns the stored snapshot index plus one when the record file holds the given key, and 0
     * when the file is missing, truncated or holds another key; for example a file with key "abc"
     * and index 7 gives 8 for "abc" and 0 for "xyz".
     */
    protected int readRecordHeader(File dir, String key) throws IOException
    {
        File snapshotFile = new File(dir, RECORD_FILE_NAME);

        if (snapshotFile.exists() == false)
            return 0;

        DataInputStream in =new DataInputStream(new FileInputStream(snapshotFile));

        try
        {
            int         length;
            byte[]      bytes;

            try
            {
                length = in.readInt();
            }
            catch (EOFException ignored)
            {
                return 0;
            }

            bytes =new byte[length];
            // A short read of the key bytes counts as an unreadable header, so the series restarts
            // at 0.
            int bytesRead = in.read(bytes);
            if (bytesRead < length)
                return 0;

            String readKey = new String(bytes, StringUtils.CHARSET);
            // A null key never equals the stored string, so it also gives 0.
            if(!readKey.equals(key))
                return 0;

            int snapshotIndex;
            try
            {
                snapshotIndex = in.readInt();
                return snapshotIndex + 1;
            }
            catch (EOFException ignored) {}

            return 0;
        }
        finally { StringUtils.closeQuietly(in); }
    }

    /**
     * Resets the session unless it has been reset since the request started.
     *
     * @param lastTime Reset time seen when the request started.
     * @param reauthorize If {@code True} then refresh the token, else compute a new one.
     */
    private synchronized void resetSession(long lastTime, boolean reauthorize)
    {
        // Synchronized, so concurrent requests that fail together reset only once: a request whose
        // lastTime no longer matches sees that another request has already reset, and only
        // re-signs with the new token. Without a delegate, restart refreshes the token and start
        // computes a new one.
        if (this.delegate==null)
        {
            if (lastTime == this.lastResetTime)
            {
                if (reauthorize)
                    restartSession();
                else
                    startSession();
                
                this.lastResetTime = System.currentTimeMillis();
            }
        }
        else
        {
            // With a delegate the token is refreshed or computed directly, the context is attached
            // to the delegate again, and the delegate's touch time becomes the reset time that
            // later requests compare with.
            if (lastTime==this.delegate.getLastAccessTime())
            {
                if (reauthorize)
                    this.authenticator.refreshToken(this);
                else
                    this.authenticator.computeToken(this);

                this.delegate.attachContext(this);
                
                this.lastResetTime=this.delegate.touch();
            }
        }
    }

    /**
     * Builds the exception for a failed request and logs the request details.
     *
     * @param response The response object read from the server, or {@code null} if there was none.
     * @param error Exception trapped as the reason connection failed.
     */
    private ConversionException buildFailure(
        RequestType operation, ActionRule actionRule,
        ApiResponse response, IOException error, HttpRequestBase request, String statement,
        boolean countable)
    {
        ConversionException exception;

        // Without a response the failure is a connect error built from the caught I/O error; with
        // one, mapFailure, which subclasses may override, builds the HTTP failure.
        if(response==null)
            exception =buildConnectFailure(actionRule, error);
        else exception =mapFailure(
            operation, actionRule, response, request, statement, countable);

        if (exception!=null)
        {
            TraceLogger2 logger =getLogger();

            if (logger.isLoggable(Level.CONFIG))
            {
                logger.start();
                logger.put("operation", operation.toString());
                logger.put("action", actionRule.toString());
                logger.put("method", request.getMethod());
                logger.put("uri", request.getURI().toString());
                // The identity flag records whether the request served an identity page, as the
                // callers compute it.
                logger.putFlag("identity", countable);

                if (response==null)
                {
                    logger.put("error", "ConnectException");
                }
                else
                {
                    logger.putValue("status", Integer.valueOf(response.getStatusCode()));
                }

                if (statement!=null)
                    logger.put("location", statement);

                logger.put("exception", exception.getMessage());
                logger.log(Level.CONFIG, "doREST");
            }
        }

        return exception;
    }

    private void logRequest(TraceLogger2 logger, RequestType operation, HttpRequestBase request)
    {
        logger.put("Operation", operation.toString());
        // The request line is logged with the HTTP method as the key and the URI as the value.
        logger.put(request.getMethod(), request.getURI().toString());
        logHeaders(logger, request.getAllHeaders());
    }

    private void logResponse(TraceLogger2 logger, RequestType operation, HttpResponse response, Exception exception)
    {
        logger.put("Operation", operation.toString());
        // When no response arrived only the exception class and message are logged, and no status
        // line or headers.
        if(response == null)
        {
            if(exception != null)
            {
                logger.put(exception.getClass().getName(), exception.getMessage());
            }
            return;
        }
        StatusLine status = response.getStatusLine();
        logger.beginGroup("StatusLine");
        logger.putValue("status", Integer.valueOf(status.getStatusCode()));
        logger.put("reason", status.getReasonPhrase());
        logger.put("protocol", status.getProtocolVersion().toString());
        logger.endGroup();
        logHeaders(logger, response.getAllHeaders());
    }

    private void logHeaders(TraceLogger2 logger, Header[] headers)
    {
        // only log headers if present
        if(headers.length == 0)
        {
            return;
        }

        logger.beginGroup("Headers");

        for(Header h:headers)
        {
            String value = h.getValue();
            if(value == null)
            {
                // A header with a null value is logged as its bracketed name only.
                logger.putText("[", h.getName(), "]");
                continue;
            }

            // mask authorization artifacts
            if("authorization".equalsIgnoreCase(h.getName()))
            {
                // Authorization values are masked while keeping a Basic or Bearer prefix, so the
                // log shows the scheme but no credential.
                if(value.startsWith("Basic "))
                {
                    value = "Basic XXXXXXXXXX";
                }
                else if(value.startsWith("Bearer "))
                {
                    value = "Bearer XXXXXXXXXX";
                }
                else
                {
                    value = "XXXXXXXXXX";
                }
            }
            logger.put(h.getName(), value);
        }
        
        logger.endGroup();
    }

    /**
     * Responsible for logging and re-throwing exceptions.
     *
     * @param uri
     * @param exception
     * @param duration
     */
    public void logAndRethrow(String uri, Exception exception, long duration)
    {
        // Throws for any non-null exception after logging it with its stack trace at CONFIG; only
        // a null exception returns normally, after a FINE-level log entry.
        String text ="";
        if(exception != null)
        {
            StringWriter w = new StringWriter();
            PrintWriter p = new PrintWriter(w);
            exception.printStackTrace(p);
            p.flush();
            text = "[exception=" + w.toString() + "]";
        }

        Level level = exception==null ? Level.FINE : Level.CONFIG;
        if(getLogger().isLoggable(level))
        {
                getLogger().start().
                put("uri", uri).         
                put("e", text).
                putValue("duration", Long.valueOf(duration)).
                log(level, "PhoenixSession.doREST");
        }
        
        // JSON mapping and parse errors and IllegalStateException become general failures carrying
        // the URI, checked before the IOException branch.
        if ((exception instanceof JsonMappingException) ||
            (exception instanceof JsonParseException) ||
            (exception instanceof IllegalStateException))
        {
            throw getErrorFactory().failure(exception, uri);
        }

        if (exception instanceof IOException)
        {
            // this message will include the reason for the error
            throw getErrorFactory().ioFailure(
                (IOException)exception, exception.getMessage(),
                     "[uri="+uri+']', false);
        }

        if(exception !=null)
        {
            throw getErrorFactory().wrap(exception);
        }
    }

    public ConversionException mapFailure(RequestType operation, ActionRule actionRule,
        ApiResponse response, HttpRequestBase request, String statement, boolean countable)
    {
        // The action rule formats the message from the response, and the error factory builds the
        // HTTP failure from the request, response and message.
        String     message=actionRule.formatMessage(response);
        
        return getErrorFactory().httpFailure(
            request, response, message);
    }

    /**
     * Called when an IO exception occurs; maps the Exception to an {@link ConversionException}.
     *
     * @param exception
     * @return
     */
    private ConversionException buildConnectFailure(ActionRule actionRule, IOException exception)
    {
        String message =actionRule.getMessage();

        // The rule's configured message is preferred, and the exception's own message is used only
        // when the rule has none.
        return ErrorFactory.connectFailure(
            exception, message==null?exception.getMessage():message);
    }

    public Session getDelegate()
    {
        return this.delegate;
    }

    public AuthScheme getAuthenticator()
    {
        return this.authenticator;
    }

    @Override
    public void open()
    {
        // Attaches this session's context to the delegate, if any; without a delegate opening does
        // nothing.
        if (this.delegate!=null)
            this.delegate.attachContext(this);
    }

    /**
     * Computes a token unless the session is stateless, connects the delegate
     * session if a session factory is present, and opens the session.
     */
    public final void startSession()
    {
        // Order matters: the token is computed before connect so the session factory's delegate
        // sees it, and open attaches the context only after the delegate exists.
        if (!isStateless())
            this.authenticator.computeToken(this);

        // Without a session factory no delegate is created, and the counters and resets stay
        // local.
        if (this.tableMetadata.getSessionFactory()!=null)
            connect();

        open();
    }

    /**
     * Refreshes the token and opens the session.
     */
    private final void restartSession()
    {
        // Refreshes the existing token instead of computing a new one, and does not connect again.
        this.authenticator.refreshToken(this);
        open();
    }

    @Override
    public void close()
    {
        if (this.delegate!=null)
            this.delegate.detachContext(this);
    }

    /**
     * Releases the session at the session factory, if present, and closes it.
     */
    public final void stopSession()
    {
        // The factory releases the session before close detaches it from the delegate.
        if (this.tableMetadata.getSessionFactory()!=null)
            this.tableMetadata.getSessionFactory().release(this);

        close();
    }

    private void connect()
    {
        // Raises an error when a delegate already exists, so startSession can connect only once
        // per session; resetSession calls startSession only while there is no delegate.
        if (this.delegate!=null)
            throw getErrorFactory().error(
                9505);

        if (logger.isLoggable(Level.FINE))
        {
            logger.start()
                .put("ServerName", this.sessionOptions.getString("servername"))
                .put("SessionOptionsString", this.sessionOptions.toOptionsString())
                .put("ConfigOptionsString", this.properties.toOptionsString())
                .log(Level.FINE, getClass().getName()+".open");
        }

        try
        {
            this.delegate =this.tableMetadata.getSessionFactory().createSession(this);

            AuthScheme

            credentials =this.delegate.getAuth();
            // A delegate that carries its own authentication scheme replaces the one chosen in the
            // constructor, so later requests are signed by the delegate's scheme.
            if (credentials!=null)
                this.authenticator =credentials;

            // Increments the local openCount directly rather than through the delegate.
            openCount++;
        }
        catch (ConversionException exception)
        {
            // A session creation error with code 9900 is re-raised as a library error with code
            // 9957 that carries the original message; other errors pass through unchanged.
            if (exception.getErrorCode()==9900)
            {
                throw ErrorFactory.createError(null,
                    exception, 9957,
                    new Object[]{ exception.getMessage() });
            }
            throw exception;
        }
    }

    public boolean isJdbcDatabase()
    {
            SessionOptions options =this.tableMetadata.getSessionOptions();
        // False when the session has no session options, and true only for a JDBC URL type.
        return options!=null && options.getUrlType()==DatabaseURLType.S_JDBC;
    }

    public SqlLibrary getSqlLibrary()
    {
        // Expects session options to be present, unlike isJdbcDatabase, which checks for null.
        return this.tableMetadata.getSessionOptions().getSqlLibrary();
    }

    /**
     * Writes the request and the response to the next snapshot file of the record directory.
     *
     * @param  request Request that was sent.
     * @param  operation Type of request.
     * @param  statement Statement text logged with the request.
     * @param  context SQL context of the request, if any.
     * @param  startTime Time we initiated the interaction.
     * @param  response Response received.
     * @param  responseStream Body of the response.
     * @param  omitAuthorization If {@code True}, the Authorization header is not written.
     */
    private void recordExchange(
        HttpRequestBase      request, RequestType operation, String statement,
        SessionContext context, long startTime,
        CloseableHttpResponse response, RowStream responseStream,
        boolean omitAuthorization)
        throws IOException
    {
        // if we are not recording the response, then we don't need to go any further
        if (this.debugRecordDir == null)
        {
            return;
        }

        // a new recording uses the record key, or a random one if none was set
        if (this.snapshotIndex == 0)
        {
            this.recordSnapshotId = this.recordKey != null ? this.recordKey : UUID.randomUUID().toString();

            this.snapshotIndex = readRecordHeader(this.debugRecordDir, recordSnapshotId);
        }

        StringBuilder output =new StringBuilder();

        // The first line holds the snapshot id, a local timestamp with milliseconds and zone
        // offset, and the literal "2", followed by the method and URI line and "#" lines for
        // operation, duration and SQL.
        output.append(this.recordSnapshotId).append(' ').
            append(
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(
                    new Date(System.currentTimeMillis()))).
            append(" 2\r\n");

        output.append(request.getMethod()).append(' ').
               append(request.getURI().toString()).append("\r\n");

        output.append("# Operation=").append(operation).append("\r\n");
        output.append("# Duration=").append(JsonWriter.formatDuration(System.currentTimeMillis()-startTime)).append("\r\n");

        // The SQL line is written only when the context has SQL, and its line breaks become spaces
        // so that it stays on one line.
        if (context!=null && !StringUtils.isEmpty(context.getSql()))
          output.append("# SQL=").append(statement.replaceAll("[\r\n]", " ")).append("\r\n");

        for (Header header: request.getAllHeaders())
        {
            // The Authorization header is left out when omitAuthorization is true, which
            // executeWithRetries passes when event recording is off.
            if (!omitAuthorization || !header.getName().equalsIgnoreCase("Authorization"))
            {
                output.append(header.getName()).append('=');

                if (header.getValue()!=null)
                    output.append(header.getValue());

                output.append("\r\n");
            }
        }

        if (request instanceof HttpEntityEnclosingRequestBase)
        {
            HttpEntityEnclosingRequestBase entityRequest =(HttpEntityEnclosingRequestBase)request;
            if (entityRequest != null && entityRequest.getEntity()!=null)
            {                
                InputStream input =entityRequest.getEntity().getContent();
                byte[]      raw   = StringUtils.readFully(input, null);
                input.close();

                if (raw.length > 0)
                {
                    // Each body byte becomes the char with the same value from 0 to 255, so the
                    // byte count written before the body also equals its character count.
                    char[] chars =new char[raw.length];
                    for (int i = 0; i < raw.length; i++)
                        chars[i] = (char)(raw[i] & 0xff);

                    output.append(raw.length).append("\r\n");
                    output.append(chars).append("\r\n");
                }
            }
        }

        // A blank line separates the request from the response status line, which holds code,
        // protocol and reason in that order, then the response headers and another blank line.
        output.append("\r\n");

        output.append(response.getStatusLine().getStatusCode()).append(' ');
        output.append(response.getStatusLine().getProtocolVersion()).append(' ');
        output.append(response.getStatusLine().getReasonPhrase()).append("\r\n");
            
        for (Header header : response.getAllHeaders())
        {
            output.append(header.getName()).append('=');

            if (header.getValue() != null)
                output.append(header.getValue());

            output.append("\r\n");
        }

        output.append("\r\n");

        File responseFile =snapshotFile(this.debugRecordDir, this.snapshotIndex);

        try (FileOutputStream out =new FileOutputStream(responseFile))
        {
            byte[] header =StringUtils.toBytes(output);
            out.write(header);

            // The response body from the shared stream follows the text header as raw bytes.
            byte[] body =responseStream.getBytes(-1);
            out.write(body);
        }

        // The header is stored with the index of this snapshot, and the counter then moves on, so
        // the next exchange writes the next file.
        writeRecordHeader(this.debugRecordDir, this.recordSnapshotId, this.snapshotIndex);

        this.snapshotIndex++;
    }

    /**
     * Resolves configuration options using the meta-data of the latest known response, if any.
     *
     * @param names Names of options.
     * @return May include meta-data attributes replaced with actual values.
     */
    public String resolveOptions(String[] names)
    {
            // Uses the latest result metadata, if any, so metadata attributes in the options
            // resolve to values from the last response.
            AbstractColumnMetadata metadata =(this.getResultMetadata()==null)?null:(AbstractColumnMetadata)this.getResultMetadata().getMetadata();
        return this.sessionOptions.resolveAll(names, metadata);
    }

    public String resolveOption(String name)
    {
            AbstractColumnMetadata metadata =(this.getResultMetadata()==null)?null:(AbstractColumnMetadata)this.getResultMetadata().getMetadata();
        return this.sessionOptions.resolve(name, metadata);
    }

    public QueryResolver getRecorder()
    {
        return null;
    }

    @Override
    public String getVersion()
    {
        return this.settings.getVersion();
    }

    @Override
    public String getDriverName()
    {
        return null;
    }

    /**
     * Obtains a URL pointing to a resource bundled within the driver.
     * @param resourceName Name of resource.
     * @return
     *  If not found, returns {@code null}.
     */
    public URL getResourceURL(String resourceName)
    {
        // Uses this session's driver and logger, so the search starts with the driver class for
        // the driver's URL.
        return findResource(settings, logger, resourceName);
    }

    /**
     * Looks a resource up in the driver class registered for the settings URL, then in the
     * thread's context class loader, then beside RestSession, stopping at the first hit; with FINE
     * logging each step logs its loader and result.
     */
    public static URL findResource(AbstractApiDriver settings, TraceLogger2 logger, String unc)
    {
        // A missing driver or logger is taken from the current SessionContext, using the driver of
        // its first session; with no context they stay null and the driver class step is skipped.
        if (settings==null || logger==null)
        {
            SessionContext context =SessionContext.current();
            if (context!=null)
            {
                if (settings==null)
                    settings=(AbstractApiDriver)context.sessions.get(0).describeColumns();
                if (logger==null)
                    logger=context.getLogger();
            }
        }

        String path =normalizeResourcePath(
            unc);

        URL url =null;

        Class context =null;

        if (settings!=null)
            context =MetaContext.getDriverClass(settings.getUrl());

        // Class.getResource treats the leading '/' added by normalizeResourcePath as a path from
        // the root of that class's loader.
        if (context!=null)
        {
            url =context.getResource(path);
            if (logger!=null && logger.isFineLoggable())
            {
                logger.start()
                    .put("context", context.toString())
                    .put("loader", context.getClassLoader().toString())
                    .put("name", path);

                if (url!=null)
                    logger.put("url", url.toString());

                logger.log(Level.FINE, "PhoenixSession.getResourceURL");
            }
        }

        if (url==null)
        {
            url =Thread.currentThread().getContextClassLoader().getResource(path);
            if (logger!=null && logger.isFineLoggable())
            {
                logger.start()
                    .put("context", "<current thread>")
                    .put("loader", Thread.currentThread().getContextClassLoader().toString())
                    .put("name", path);

                if (url!=null)
                    logger.put("url", url.toString());

                logger.log(Level.FINE, "PhoenixSession.getResourceURL");
            }

            if (url==null)
            {
                url =RestSession.class.getResource(path);
                if (logger!=null && logger.isFineLoggable())
                {
                    logger.start()
                        .put("context", RestSession.class.toString())
                        .put("loader", RestSession.class.getClassLoader().toString())
                        .put("name", path);

                    if (url!=null)
                        logger.put("url", url.toString());

                    logger.log(Level.FINE, "PhoenixSession.getResourceURL");
                }
            }
        }

        return url;
    }

    public InputStream getResourceStream(String unc)
    {
        return findResourceStream(this.settings, this.logger, unc);
    }

    /**
     * Same search order and fallbacks as findResource, returning an open stream that the caller
     * must close, or null when no source has the resource.
     */
    public static InputStream findResourceStream(AbstractApiDriver settings, TraceLogger2 logger, String unc)
    {
       if (settings==null || logger==null)
       {
           SessionContext context =SessionContext.current();

           if (context!=null)
           {
               if (settings==null)
                   settings=(AbstractApiDriver)context.sessions.get(0).describeColumns();
               if (logger==null)
                   logger=context.getLogger();
           }
       }

        // a resource path without a leading '/' would be relative to the package,
        // so the path is always made absolute.
        String path =normalizeResourcePath(
            unc);

        InputStream is =null;
        Class       context =null;

        if (settings!=null)
            context=MetaContext.getDriverClass(settings.getUrl());

        if (context!=null)
        {
            is =context.getResourceAsStream(path);
            if (logger!=null && logger.isFineLoggable())
            {
                logger.start()
                    .put("context", context.toString())
                    .put("loader", context.getClassLoader().toString())
                    .put("name", path);

                if (is!=null)
                    logger.put("is", is.getClass().getName()+"@"+is.hashCode());
                logger.log(Level.FINE, "PhoenixSession.getResourceStream");
            }
        }

        if (is==null)
        {
           is =Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
            if (logger!=null && logger.isFineLoggable())
            {
                logger.start()
                    .put("context", "<current thread>")
                    .put("loader", Thread.currentThread().getContextClassLoader().toString())
                    .put("name", path);

                if (is!=null)
                    logger.put("is", is.getClass().getName()+"@"+is.hashCode());
                logger.log(Level.FINE, "PhoenixSession.getResourceStream");
            }

            if (is==null)
            {
                is=RestSession.class.getResourceAsStream(path);
                if (logger != null && logger.isFineLoggable())
                {
                    logger.start()
                        .put("context", RestSession.class.toString())
                        .put("loader", RestSession.class.getClassLoader().toString())
                        .put("name", path);

                    if (is!=null)
                        logger.put("is", is.getClass().getName()+"@"+is.hashCode());
                    logger.log(Level.FINE, "PhoenixSession.getResourceStream");
                }
            }
        }

        return is;
    }

    private static String normalizeResourcePath(String unc)
    {
        // NOTE: the driver supports both backward and forward, but java enforces
        // forward slashes on all platforms.
        int total =unc.length();
        // The buffer has one extra slot for the leading '/' that the result always starts with.
        char[] chars =new char[total+1];
        chars[0]='/';
        int i=1;
        int j=0;
        // A "res:" prefix is skipped, then any leading '/' or '\\' characters, and backslashes
        // become '/'; for example "res:\\templates\\a.json" becomes "/templates/a.json", and an
        // empty name becomes "/".
        if (unc.startsWith("res:")) j+=4;
        while (j<total && (unc.charAt(j)=='/' || unc.charAt(j)=='\\'))
            j++;
        while (j<total)
        {
            char c =unc.charAt(j++);
            chars[i++]=c=='\\'?'/':c;
        }
        return new String(chars, 0, i);
    }

    public boolean supportsFeature(String feature)
    {
        return false;
    }

    @Override
    public ConnectionFactory describeColumns()
    {
        // The driver settings are returned as the ConnectionFactory, which findResource and
        // findResourceStream cast back to AbstractApiDriver.
        AbstractApiDriver settings = getDriver();
        return settings;
    }

}
