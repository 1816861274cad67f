/*
 * Opens a client session to the database and sends every later request through one transport: a
 * socket whose address comes from the cloud broker, a direct socket, JNI, or an in-process engine
 * session. open builds the connect request and picks the transport; the private constructor
 * performs the connect, then keeps the server's reply details and creates one reusable request
 * Result. Every public operation resets that shared request, fills it and passes it to execute.
 * execute hands it to the transport and turns error responses into exceptions. Of the transports,
 * only the socket and JNI ones serialize rows, using the calendar-based row output and input
 * classes.
 */
package dratalix.phoenix6_00_1096.api.core;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import dratalix.jdbc.base6_00_000569.BaseDriver;
import dratalix.jdbc.broker6_00_1096.client.BrokerClientPlugin;
import dratalix.phoenix.api.core.JniCommunicator;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.io.ConnectionStringParser;
import dratalix.phoenix6_00_1096.api.type.ValueFactory;
import dratalix.phoenix6_00_1096.sql.ClientSqlException;
import dratalix.phoenix6_00_1096.sql.DriverFactory;
import dratalix.phoenix6_00_1096.sql.EngineSession;
import dratalix.phoenix6_00_1096.sql.MultiErrorException;
import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.phoenix6_00_1096.sql.TransactionSetting;
import dratalix.phoenix6_00_1096.sql.error.SqlErrors;
import dratalix.phoenix6_00_1096.sql.lib.FrameOutputStream;
import dratalix.phoenix6_00_1096.sql.navigator.RowList;
import dratalix.phoenix6_00_1096.sql.persist.HsqlProperties;
import dratalix.phoenix6_00_1096.sql.result.Result;
import dratalix.phoenix6_00_1096.sql.result.RowCallback;
import dratalix.phoenix6_00_1096.sql.server.HsqlSocketFactory;

/**
 * Client session that sends requests to the database through a socket,
 * a cloud broker, JNI or an in-process driver.
 */
public class Session {

    static String footprint = "$Revision$";

    /**
     * Keys for connection properties; of these, this class itself only reads ADAPTER_PROPERTY and
     * ENABLE_STREAMING_PROPERTY, both in open.
     */
    public static final String ADAPTER_PROPERTY = "cloudadapter";
    public static final String CONNECTION_STRING_PROPERTY = "cloudconnectionstring";
    public static final String CONFIG_OPTIONS_PROPERTY = "cloudconfigoptions";
    public static final String USER_PROPERTY = "clouduser";
    public static final String PASSWORD_PROPERTY = "cloudpassword";
    public static final String SCHEMA_PROPERTY = "cloudschema";
    public static final String DEFAULT_SCHEMA_PROPERTY = "clouddefaultschema";
    public static final String CREATE_DB_PROPERTY = "cloudcreatedb";
    public static final String CREATE_MAP_PROPERTY = "cloudcreatemap";
    public static final String PERSISTENCE_INFO_PROPERTY = "cloudpersistenceinfo";
    public static final String PERSISTENCE_ID_PROPERTY = "cloudpersistenceid";
    public static final String DISABLE_FEATURES_PROPERTY = "clouddisablefeatures";
    public static final String CLIENT_TIMEZONE_PROPERTY = "cloudclienttimezone";
    public static final String RESULT_MEMORY_ROWS_PROPERTY = "cloudresultmemoryrows";
    public static final String RESULT_MEMORY_SIZE_PROPERTY = "cloudresultmemorysize";
    public static final String FETCH_MEMORY_SIZE_PROPERTY = "cloudfetchmemorysize";
    public static final String APP_WORKAROUNDS_PROPERTY = "cloudappworkarounds";
    public static final String QUERY_EVALUATION_MODE_PROPERTY = "cloudqueryevaluationmode";
    public static final String ASYNC_QUEUE_SIZE_PROPERTY = "cloudasyncqueuesize";
    public static final String ENABLE_STREAMING_PROPERTY = "cloudenablestreaming";

    /**
     * Compared against the clientProtocol argument of open; the broker route uses the unnamed
     * value 3, and any value not matched falls through to the in-process driver session.
     */
    public static final int MODE_DRIVER = 0;
    public static final int MODE_SOCKET = 1;
    public static final int MODE_JNI = 2;

    // setting types
    public static final int SETTING_MAX_ROWS  = 0;
    /**
     * Setting types passed to sendSetting, which uses them both as the value in slot 0 of the data
     * row and to choose the slot that receives the setting value.
     */
    public static final int SETTING_AUTO_COMMIT = 1;
    public static final int SETTING_READ_ONLY = 2;
    public static final int SETTING_TIMEOUT = 3;

    public static final int KEEP_OPEN_NO  = 0;
    public static final int KEEP_OPEN_YES = 1;

    public static final int FETCH_FORWARD      = 0;
    public static final int FETCH_REVERSE      = 1;

    public static final int NO_LIMIT_FLAG = 0;
    public static final int NO_LIMIT = -1;

    public static final int DEFAULT_PREVIEW_SIZE = 256;

    /**
     * Transport that carries every request; it is closed by close() and also when the connect
     * response is an error.
     */
    public final SessionBase driver;

    /** container reused for session communication */
    private final Result request;

    /**
     * Set once by close() so that repeated calls return early.
     */
    private boolean isClosed;
    private boolean isReadOnly;
    /**
     * Local cache that starts true and is updated only after the server accepts a change in
     * setAutoCommit2.
     */
    private boolean autoCommit = true;

    private final String rowIdColumnName;
    private final String schemaName;

    /**
     * Taken from the memoryRows value of the connect request, not from the server's reply;
     * fetchLimit likewise comes from memorySize.
     */
    private final int stmtCallLimit;

    private final int fetchLimit;


    /**
     * Warnings from the connect reply, handed out once by takeWarnings.
     */
    private ClientSqlException[] warnings;

    /**
     * The streamingSupport argument is sent to the server as 1 or 0 inside the connect request,
     * while the ENABLE_STREAMING_PROPERTY value separately configures the transport's own streams.
     */
    public static Session open(
        HsqlProperties     properties,
        String          user,
        int             memoryRows,
        int             memorySize,
        int             clientProtocol,
        String          host,
        int             port,
        boolean         streamingSupport
    ) {
        String databaseName          = properties.getProperty("database");
        Result connectResult  = Result.newConnectRequest(
            user,
            ConnectionStringParser.toConnectionString(properties.getProperties()),
            databaseName,
            0,
            memoryRows,
            memorySize,
            streamingSupport? 1: 0
        );

        boolean enableStreaming = properties.isPropertyTrue(Session.ENABLE_STREAMING_PROPERTY);
        SessionBase driver      = null;
        // Broker route: the host and port arguments are ignored and the address returned by the
        // broker plugin is used instead.
        if (clientProtocol == 3) {
            // ask the cloud broker for the server address, then connect through a socket
            long startTime = System.currentTimeMillis();
            String sessionId = SessionContext.loggerName(databaseName);
            Logger logger = Logger.getLogger("datadirect.cloud.broker." + sessionId);
            BrokerClientPlugin plugin = new BrokerClientPlugin(sessionId, 1);
            String adapter = properties.getProperty(Session.ADAPTER_PROPERTY);
            String adapterName = BaseDriver.resolveAdapterName(adapter);
            try {
                String address = plugin.requestCloudServerAddress(adapter, adapterName);
                driver = new SocketSession(BrokerClientPlugin.getHostFromAddress(address),
                        BrokerClientPlugin.getPortFromAddress(address), false, enableStreaming);
            } catch (Exception e) {
                // The failure is traced only when SEVERE is enabled; an error while tracing is
                // itself logged at CONFIG so the original failure is still thrown below.
                if (logger.isLoggable(Level.SEVERE)) {
                    try {
                        TraceLogger2 traceLogger = new TraceLogger2(logger);
                        traceLogger.markStart(false, startTime);
                        traceLogger.setMessage(e.getMessage());
                        traceLogger.log(Level.SEVERE, "Session.newSessionDriver");
                    } catch (Exception logError) {
                        logger.logp(Level.CONFIG, logger.getName(), "Session.execute", "error while logging", logError);
                    }
                }
                // Any failure to get the address or to open the socket becomes a
                // ClientSqlException with code 1301.
                throw new ClientSqlException(e,
                        SqlErrors.getStateString(1301), 1301);
            }
        } else if (clientProtocol == Session.MODE_SOCKET) {
            driver = new SocketSession(host, port, false, enableStreaming);
        } else if (clientProtocol == Session.MODE_JNI) {
            JniCommunicator communicator = new JniCommunicator(databaseName, null);
            driver = new JniSession(communicator, enableStreaming);
        } else {
            // Every other protocol value, including MODE_DRIVER, uses the in-process engine.
            driver = new DriverSession(databaseName);
        }
        return new Session(driver, connectResult);
    }

    private Session(SessionBase driver, Result connectResult) {

        this.driver  = driver;

        // The connect runs before any field is set; on an error reply the transport is closed
        // before throwing, so a failed open leaves no socket behind.
        Result response = driver.connect(connectResult);

        if (response.isError()) {
            driver.close();
            throw new ClientSqlException(response);
        }

        // The reply's main string is kept as the row id column name and its sub string as the
        // schema name.
        rowIdColumnName  = response.getMainString();
        schemaName    = response.getSubString();
        isReadOnly   = (response.readOnlyFlag == 1);
        warnings     = response.warnings;

        stmtCallLimit = connectResult.getMemoryRows();
        fetchLimit  = connectResult.getMemorySize();

        // The reusable request is created only after a successful connect and is shared by all
        // later calls, each of which resets it first.
        request  = Result.newReusableRequest();
        isClosed = false;
    }

    /**
     * Executes a request to the database and throws if the response is an error.
     */
    public Result execute(Result request) {
        // Error replies are thrown as exceptions; a successful reply is tied to this session
        // before it is returned.
        Result response = driver.execute(request);
        if (response.isError()) {
            throw ErrorFactory.fromResult(response);
        }
        response.setSession(this);
        return response;
    }

    /**
     * This uses the same request type 13 as executeQuery. The two differ in the requestKind flag (0 here,
     * 1 there) and in what fills the update count and fetch size slots.
     */
    public RowList executeNavigator(long statementId,
            int fetchSize, int fetchDirection, RowCallback callback) {
        try {
            request.resetRequest(Result.REQUESTDATA);

            request.setStatementId(statementId);
            // The fetch size goes into the update count slot and the direction into the fetch size
            // slot; for example executeNavigator(7, 50, FETCH_REVERSE, cb) sends statement 7,
            // update count 50, fetch size 1 and request kind 0.
            request.setUpdateCount(fetchSize);
            request.setFetchSize(fetchDirection);
            request.requestKind      = 0;

            // Set on every call so the callback from an earlier call is replaced.
            request.rowCallback.set(callback);

            return execute(request).getData();
        } catch (ClientSqlException e) {
            // Exceptions of type ClientSqlException pass through unchanged; anything else is wrapped
            // as code 1305.
            throw e;
        } catch (Throwable t) {
            throw ErrorFactory.create(1305, t.toString());
        }
    }

    /**
     * For example executeQuery(7, 50, cb) sends statement 7, update count 0, fetch size 50 and
     * request kind 1, and returns the whole Result rather than only its rows.
     */
    public Result executeQuery(long statementId, int fetchSize, RowCallback callback) {
        try {
            request.resetRequest(Result.REQUESTDATA);

            request.setStatementId(statementId);
            request.setUpdateCount(0);
            request.setFetchSize(fetchSize);
            request.requestKind      = 1;

            request.rowCallback.set(callback);

            return execute(request);
        } catch (ClientSqlException e) {
            throw e;
        } catch (Throwable t) {
            throw ErrorFactory.create(1305, t.toString());
        }
    }

    /**
     * Closes this session by sending a stop request; errors are ignored.
     */
    public void close() {
        if (isClosed) return;

        // The flag is set before the disconnect is sent, so the session counts as closed even if
        // that request fails.
        isClosed = true;

        try {
            request.resetRequest(Result.DISCONNECT);

            // Any exception from the disconnect is ignored so that driver.close() still runs.
            execute(request);
        } catch (Exception e) {}
        driver.close();
    }

    /** Cancels the request corresponding to the given identity. */
    public void cancelRequest(long statementId) {
        // Sends a CLOSE_RESULT request for the statement id; any Throwable is ignored, so
        // cancelling never throws.
        try {
            request.resetRequest(Result.CLOSE_RESULT);

            request.setStatementId(statementId);
            execute(request);
        } catch (Throwable t) {}
    }

    public boolean isClosed() {
        return isClosed;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setReadOnly(boolean readonly) {
        // A request is sent only when the value changes, and the cached flag is updated only after
        // sendSetting returns, so a failed request leaves it unchanged.
        if (readonly != isReadOnly) {
            sendSetting(readonly ? Boolean.TRUE : Boolean.FALSE,
                        Session.SETTING_READ_ONLY);

            isReadOnly = readonly;
        }
    }

    public boolean getAutoCommit() {
        return autoCommit;
    }

    /**
     * Requires driver to be a DriverSession, since it is cast without a check. When the engine's
     * transaction settings feature is enabled, the value is applied directly to the connection of
     * the current schema, and then sent as a session attribute if it differs from the cached
     * value.
     */
    public void setAutoCommit2(boolean autoCommit)
            throws MultiErrorException, ClientSqlException {
        DriverSession driverSession = (DriverSession) driver;
        if (driverSession.delegate.features.transactionSettings.isEnabled()) {
            AbstractConnection c = driverSession.delegate.getConnection(driverSession.delegate.currentSchema.name);
            TransactionSetting session = new TransactionSetting(null, null, c);
            session.setAutoCommit(autoCommit);
        }
        if (autoCommit != this.autoCommit) {
            sendSetting(autoCommit ? Boolean.TRUE : Boolean.FALSE, Session.SETTING_AUTO_COMMIT);

            this.autoCommit = autoCommit;
        }
    }

    public int getStmtCallLimit() {
        return stmtCallLimit;
    }

    public int getFetchLimit() {
        return fetchLimit;
    }

    /**
     * These three setters each send an ENDTRAN request with an empty main string and differ only
     * in the action code (12, 0 or 1); none takes an argument, so what they send is fixed.
     */
    public void setIsolationLevel() {
        request.resetRequest(Result.ENDTRAN);

        request.action = 12;
        request.setMainString("");

        execute(request);
    }

    public void setConcurrencyMode() {
        request.resetRequest(Result.ENDTRAN);

        request.action = 0;
        request.setMainString("");

        execute(request);
    }

    public void setHoldability() {
        request.resetRequest(Result.ENDTRAN);

        request.action = 1;
        request.setMainString("");

        execute(request);
    }

    /**
     * Returns the connect warnings once; later calls return null because nothing else refills the
     * field.
     */
    public ClientSqlException[] takeWarnings() {
        ClientSqlException[] w = warnings;
        warnings  = null;

        return w;
    }

    public String getRowIdColumnName() {
        return rowIdColumnName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    /** The version of the engine behind this session (core build 6.00.1096). */
    public String getDatabaseVersion() {
        // Returned as a constant; no request is sent to the engine.
        return "6.0.1096";
    }

    /**
     * Slot 0 holds the setting type, and the value goes to slot 1 for max rows, slot 2 for auto
     * commit or read only, slot 3 for timeout; for example setReadOnly(true) sends data[0] = 2 and
     * data[2] = TRUE, while an unknown type fills only slot 0.
     */
    private void sendSetting(Object value, int settingType) {
        request.resetRequest(Result.SETSESSIONATTR);

        Object[] data = request.getDataRow();

        data[0] = ValueFactory.getInt(settingType);

        switch (settingType) {

            case SETTING_MAX_ROWS :
                data[1] = value;
                break;
            case SETTING_AUTO_COMMIT :
            case SETTING_READ_ONLY :
                data[2] = value;
                break;
            case SETTING_TIMEOUT:
                data[3] = value;
                break;
        }
        Result resultIn = execute(request);
        if (resultIn.isError()) {
            throw ErrorFactory.fromResult(resultIn);
        }
    }

    /**
     * Serializes each request into a byte array, passes it to the JNI communicator and parses the
     * byte array it returns; connect is simply the first execute.
     */
    private static class JniSession extends SessionBase {

        private final JniCommunicator communicator;
        private byte[] buffer = new byte[4096];
        private final GregorianCalendar calendar = new GregorianCalendar();

        JniSession(JniCommunicator c, boolean enableStreaming) {
            communicator = c;
            streaming   = enableStreaming;
        }

        @Override
        Result execute(Result request) {

            // A new row output wraps the current buffer on each call, and the buffer it reports
            // afterwards is kept and sent, so the next call starts from that array.
            CalendarRowOutput output = new CalendarRowOutput(buffer, calendar);
            output.setStreaming(streaming);
            try {
                request.write(output, false);
            } catch (IOException e) {
                throw ErrorFactory.wrap(e, 458, null);
            }
            buffer = output.getBuffer();
            byte[] responseArray = communicator.execute(buffer);

            return parseResponse(responseArray, request);
        }

        Result parseResponse(byte[] arr, Result request) {
            // the response length is stored after the leading type byte
            int responseLength = JniCommunicator.extractInt(arr, 1);
            // The row input starts at offset 1 and covers responseLength - 1 bytes, so it skips
            // the type byte, which is passed to Result.read separately; for example a length of
            // 100 lets the input see bytes 1 to 99.
            ByteArrayInputStream in = new ByteArrayInputStream(arr, 0, responseLength);
            DataInputStream dataIn = new DataInputStream(in);
            CalendarRowInput input = new CalendarRowInput(arr, 1, responseLength - 1, calendar);
            try {
                return Result.read(null, request, arr[0], dataIn, input, true);
            } catch (IOException e) {
                throw ErrorFactory.wrap(e, 458, null);
            }
        }

        @Override
        Result connect(Result connectResult) {
            return execute(connectResult);
        }
    }

    /**
     * Socket transport: framed output, buffered input, and a row output and row input that share
     * the send buffer and one calendar; each execute is a send followed by a blocking receive.
     */
    private static class SocketSession extends SessionBase {

        static final int BUFFER_SIZE = 4096;

        private Socket               socket;
        protected FrameOutputStream output;
        protected DataInputStream    input;
        protected CalendarRowOutput  outputRow;
        protected CalendarRowInput   inputRow;
        final byte[] sendBuffer = new byte[BUFFER_SIZE];
        private final GregorianCalendar calendar = new GregorianCalendar();


        /**
         * Both callers in open pass false for isTLS.
         */
        SocketSession(String host, int port, boolean isTLS, boolean enableStreaming) {
            try {
                HsqlSocketFactory sf = HsqlSocketFactory.getInstance(isTLS);

                socket        = sf.createSocket(host, port);
                output        = new FrameOutputStream(socket.getOutputStream());
                BufferedInputStream in = new BufferedInputStream(
                        socket.getInputStream());

                input = new DataInputStream(in);
                outputRow = new CalendarRowOutput(sendBuffer, calendar);
                // The input row is built from the output row and later reset against the same
                // sendBuffer, so the two share buffer space.
                inputRow = new CalendarRowInput(outputRow, calendar);

                outputRow.setOutputStream(output);
                inputRow.setInputStream(in);
                streaming = enableStreaming;
                outputRow.setStreaming(enableStreaming);
                inputRow.setStreaming(enableStreaming);
            } catch (Exception e) {
                // Any failure while creating the socket or its streams becomes error code 1301,
                // the same code as a failed broker lookup.
                throw ErrorFactory.wrap(e, 1301, null);
            }
        }

        @Override
        Result connect(Result connectResult) {
            return execute(connectResult);
        }

        @Override
        Result execute(Result request) {
            Result response = null;
            try {
                // Any Throwable from send or receive, including runtime errors, is wrapped as
                // error code 1305.
                send(request);
                response = receive(request);
            } catch (Throwable t) {
                throw ErrorFactory.wrap(t, 1305, null);
            }
            return response;
        }

        private Result receive(Result request) throws IOException {
            Result response = Result.readFrame(request, input, inputRow);
            // After each reply both row objects are reset to the send buffer, so the next request
            // starts from an empty buffer of its original size.
            outputRow.reset(sendBuffer);
            inputRow.resetBlock(sendBuffer.length);
            return response;
        }

        private void send(Result request) throws IOException {
            request.writeTo(null, output, outputRow);
        }

        @Override
        void close() {
            try {
                socket.close();
            } catch (IOException e) {}
        }
    }

    /**
     * In-process transport: connect goes through SessionContext, and only a successful reply
     * creates the engine session that every later execute delegates to; close keeps the empty
     * default.
     */
    private static class DriverSession extends SessionBase {

        private EngineSession delegate;
        private final Logger logger;
        private final TraceLogger2 sessionLogger;
        private final ErrorFactory errorFactory;

        DriverSession(String databaseName) {
            String sessionId = SessionContext.loggerName(databaseName);
            logger = Logger.getLogger("datadirect.cloud.drivercommunication." + sessionId);
            sessionLogger = new TraceLogger2(logger);
            errorFactory = new ErrorFactory(null, sessionLogger);
        }

        @Override
        Result connect(Result connectResult) {
            Result response = SessionContext.connect(
                sessionLogger,
                errorFactory,
                connectResult
            );
            if (!response.isError()) {
                // The engine session is created only for a non-error reply; on an error the
                // Session constructor throws, so no Session ever holds a DriverSession without a
                // delegate.
                delegate = (EngineSession) DriverFactory.createSession(
                    response.getConnectionContext(),
                    response.getSessionId()
                );
            }
            return response;
        }

        @Override
        Result execute(Result request) {
            return delegate.execute(request);
        }
    }

    /**
     * Common base of the transports; streaming is set by the JNI and socket transports, and the
     * empty close() is what the JNI and driver transports use.
     */
    private static abstract class SessionBase {

        boolean streaming = false;

        abstract Result connect(Result request);
        abstract Result execute(Result request);

        void close() {}

    }
}
