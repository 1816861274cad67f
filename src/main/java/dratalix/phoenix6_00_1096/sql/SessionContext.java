package dratalix.phoenix6_00_1096.sql;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.core.TraceLogger2;
import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.io.Adapter;
import dratalix.phoenix6_00_1096.api.io.ConnectionStringParser;
import dratalix.phoenix6_00_1096.api.io.QueryStatement;
import dratalix.phoenix6_00_1096.api.io.StatementCategory;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.api.metadata.Operation;
import dratalix.phoenix6_00_1096.api.metadata.TableMeta;
import dratalix.phoenix6_00_1096.sql.lib.TermList;
import dratalix.phoenix6_00_1096.sql.navigator.RowNavigator;
import dratalix.phoenix6_00_1096.sql.navigator.ResultBuffer;
import dratalix.phoenix6_00_1096.sql.persist.HsqlProperties;
import dratalix.phoenix6_00_1096.sql.persist.RowWriter;
import dratalix.phoenix6_00_1096.sql.result.Result;

/**
 * One engine session: the adapter connections of one client connection, its current schema,
 * parameters, open results and calendar. It runs the requests of its client session. Every
 * statement reaches it as NATIVE sql or NATIVE DDL sql, which the adapter runs; the engine plans
 * no SQL of its own.
 */
public class SessionContext implements SqlContext {

    private static final ThreadLocal<SessionContext> CURRENT = new ThreadLocal<SessionContext>();
    /** connection options given to an in-process (JNI) engine, by database name */
    private static final Map<String, String> configuredOptions = new HashMap<String, String>();
    /** adapter locations registered by the drivers, by adapter name */
    static final Map<String, String> adapterLocations = new HashMap<String, String>();

    public final long id;
    public final SessionOptions database;
    public final SessionOptions databaseContext;
    public final Adapter adapter;
    public final List<AbstractConnection> sessions = new ArrayList<AbstractConnection>();
    public final Connection connection = new Connection();
    public final Parameters parameters = new Parameters();
    public final State state = new State();
    public final Logger logger;
    public final TraceLogger2 log;
    public final GregorianCalendar calendar;
    public final Calendar sessionCalendar;
    public final Storage storage = new Storage();
    public final Storage rowWriters = storage;
    public final Cursors cursors = new Cursors();
    public final Settings settings = new Settings();
    public final ReentrantLock locks = new ReentrantLock();
    public Query query;
    public NameFactory.Identifier currentSchema;
    public final Stack sessionStack = new Stack();

    boolean readOnly;
    boolean autoCommit = true;
    int maxRows;
    int timeout;
    boolean updating;
    private Result request;
    private String sql;
    private final List<SqlException> warnings = new ArrayList<SqlException>();
    private final Map<Long, Prepared> prepared = new HashMap<Long, Prepared>();
    private final Map<Long, ResultBuffer> results = new HashMap<Long, ResultBuffer>();
    private long nextStatementId;

    /** The adapter catalogue and the schema refresher of this session's database. */
    public static final class Connection {
        public MetaContext tableMetadata;
        public final SchemaRefresher refresher = new SchemaRefresher();
    }

    /** Values of the parameters of the statement that runs. */
    public static final class Parameters {
        Object[] values = new Object[0];

        public Object[] getValues() {
            return values;
        }
    }

    /** Counters and hand-off of the statement that runs. */
    public static final class State {
        public WorkerQueue workerQueue;
        public long rowsRead;
        public Result[] results = new Result[1];
    }

    /** Row stores of engine tables. */
    public final class Storage {
        public RowWriter open(MetadataTable table, boolean temporary) {
            return new RowWriter(table);
        }

        public RowWriter getRowWriter(MetadataTable table) {
            if (table.store == null)
                table.store = open(table, true);
            return table.store;
        }
    }

    /** The cursors opened by this session; they are released when it closes. */
    public static final class Cursors {
        final List<RowNavigator> open = new ArrayList<RowNavigator>();

        public void register(RowNavigator cursor) {
            open.add(cursor);
        }

        void releaseAll() {
            for (RowNavigator cursor : open)
                cursor.release();
            open.clear();
        }
    }

    /** Session settings that name resolution uses. */
    public static final class Settings {
        public NameFactory.Identifier[] schemaPath;
    }

    /** The query that a planner binds; none in this engine. */
    public static final class Query {
        public Object fromSource;
        TermList conditions;

        public TermList getConditions() {
            return conditions;
        }
    }

    /** The sessions of nested routine calls; this engine runs no routines, so depth 0 is this one. */
    public final class Stack {
        public SessionContext getSession(int depth) {
            return SessionContext.this;
        }
    }

    /** A prepared statement: its text, the plan of the adapter, whether it is DDL. */
    static final class Prepared {
        final String sql;
        final QueryStatement statement;
        final boolean ddl;

        Prepared(String sql, QueryStatement statement, boolean ddl) {
            this.sql = sql;
            this.statement = statement;
            this.ddl = ddl;
        }
    }

    protected SessionContext(long id, SessionOptions database, Adapter adapter,
            HsqlProperties properties, TraceLogger2 log) {
        this.id = id;
        this.database = database;
        this.databaseContext = database;
        this.adapter = adapter;
        this.connection.tableMetadata = database.metaContext;
        for (int i = 0; i < adapter.getFieldCount(); i++)
            if (!sessions.contains(adapter.getFieldAt(i)))
                sessions.add(adapter.getFieldAt(i));
        this.log = log;
        this.logger = adapter.getLog();
        String zone = properties.getProperty("cloudclienttimezone");
        this.calendar = new GregorianCalendar(zone == null || zone.length() == 0
                ? TimeZone.getDefault() : TimeZone.getTimeZone(zone));
        this.sessionCalendar = calendar;
        String schema = database.metaContext.resolveSchemaName(properties.getProperty("clouduser"));
        this.currentSchema = database.names.newName(schema, true, 2);
        this.readOnly = Boolean.parseBoolean(properties.getProperty("readonly"));
    }

    // ------------------------------------------------------------------ static entry points

    public static SessionContext current() {
        return CURRENT.get();
    }

    public static SessionContext getCurrent() {
        return CURRENT.get();
    }

    /** Keeps connection options for the in-process engine of the named database. */
    public static void configure(String options, String name) {
        synchronized (configuredOptions) {
            if (options != null)
                configuredOptions.put(name, options);
        }
    }

    public static void registerAdapter(String adapter, String location) {
        synchronized (adapterLocations) {
            adapterLocations.put(adapter, location);
        }
    }

    /**
     * The logger suffix of a database: the last element of its path, for example "GOOGLEBIGQUERY"
     * for "/home/u/GOOGLEBIGQUERY".
     */
    public static String loggerName(String databaseName) {
        if (databaseName == null)
            return "";
        String name = databaseName.replace('\\', '/');
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * Opens the database of a connect request (once per database path), opens the adapter on it
     * and starts a session. The answer carries the session id, the current schema, the read-only
     * flag and the warnings of the open; a failure is an error answer.
     */
    public static Result connect(TraceLogger2 log, ErrorFactory errors, Result request) {
        try {
            Properties props = ConnectionStringParser.parse(request.getMainString(), errors);
            String options;
            synchronized (configuredOptions) {
                options = configuredOptions.get(request.getDatabaseName());
            }
            if (options != null) {
                Properties defaults = ConnectionStringParser.parse(options, errors);
                for (String key : defaults.stringPropertyNames())
                    if (props.getProperty(key) == null)
                        props.setProperty(key, defaults.getProperty(key));
            }
            HsqlProperties properties = new HsqlProperties(props);
            SessionOptions database = DriverFactory.openDatabase(request.getDatabaseName(), properties);
            Adapter adapter = database.metaContext.open(properties, database);
            EngineSession session = DriverFactory.addSession(database, adapter, properties, log);
            adapter.setTransaction(session);
            Result answer = new Result(Result.UPDATECOUNT);
            answer.setSessionId(session.id);
            answer.setConnectionContext(DriverFactory.databaseId(database));
            answer.setSubString(session.currentSchema.name);
            answer.readOnlyFlag = session.readOnly ? 1 : 0;
            answer.warnings = session.takeWarnings();
            return answer;
        } catch (Throwable t) {
            if (log != null && log.isLoggable(Level.CONFIG))
                log.log(Level.CONFIG, "SessionContext.connect", t);
            return Result.fromThrowable(t);
        }
    }

    // ------------------------------------------------------------------ requests

    /** Called once after the session is created. */
    public void start() {
        CURRENT.set(this);
    }

    /** Runs one request; every failure becomes an error answer. */
    public Result execute(Result request) {
        SessionContext previous = CURRENT.get();
        CURRENT.set(this);
        this.request = request;
        try {
            Result answer = run(request);
            if (answer == Result.UPDATE_COUNT_ZERO || answer == Result.UPDATE_COUNT_ONE)
                answer = new Result(Result.UPDATECOUNT, answer.getUpdateCount());
            // the warnings of the statement, e.g. NO_DATA of a statement that changed no rows
            answer.warnings = takeWarnings();
            return answer;
        } catch (Throwable t) {
            if (log.isLoggable(Level.FINE))
                log.log(Level.FINE, "SessionContext.execute", t);
            return Result.fromThrowable(t);
        } finally {
            this.request = null;
            // a session that this request closed does not stay current on the thread
            CURRENT.set(previous == this && CURRENT.get() == null ? null : previous);
        }
    }

    private Result run(Result request) {
        switch (request.getMode()) {
        case Result.EXECDIRECT:
            parameters.values = new Object[0];
            return register(runNative(request.getMainString(), null));
        case Result.PREPARE:
            return prepare(request.getMainString());
        case Result.EXECUTE: {
            Prepared p = prepared.get(request.getStatementId());
            if (p == null)
                throw ErrorFactory.runtimeErrorWithArgs(5581, new Object[] { "statement " + request.getStatementId() });
            Object[] values = request.getDataRow();
            parameters.values = values == null ? new Object[0] : values;
            return register(runNative(p.sql, p));
        }
        case Result.FREESTMT:
            prepared.remove(request.getStatementId());
            return new Result(Result.UPDATECOUNT, 0);
        case Result.REQUESTDATA: {
            ResultBuffer rows = results.get(request.getStatementId());
            if (rows == null)
                throw ErrorFactory.runtimeErrorWithArgs(5581, new Object[] { "result " + request.getStatementId() });
            Result answer = new Result(Result.DATA);
            answer.setStatementId(request.getStatementId());
            answer.resultMeta = rows.getMeta();
            answer.rowData = rows.getBlock(request.getUpdateCount(), request.getFetchSize());
            return answer;
        }
        case Result.CLOSE_RESULT: {
            ResultBuffer rows = results.remove(request.getStatementId());
            if (rows != null)
                rows.release();
            return new Result(Result.UPDATECOUNT, 0);
        }
        case Result.SETSESSIONATTR:
            setAttribute(request.getDataRow());
            return new Result(Result.UPDATECOUNT, 0);
        case Result.ENDTRAN:
            endTransaction(request.action);
            return new Result(Result.UPDATECOUNT, 0);
        case Result.DISCONNECT:
            close();
            return new Result(Result.UPDATECOUNT, 0);
        case Result.GETMETADATA:
            return new MetadataRequest(this).answer(request.getMainString(), request.getDataRow());
        default:
            throw ErrorFactory.runtimeErrorWithArgs(5581, new Object[] { Result.messageTypeName(request.getMode()) });
        }
    }

    /** Keeps the rows of a data answer for later block requests under a new result id. */
    private Result register(Result answer) {
        if (answer.resultMeta == null)
            answer.resultMeta = answer.resultCallback != null ? answer.resultCallback : answer.columnInfo;
        if (answer.parameterInfo == null)
            answer.parameterInfo = answer.resultFormat != null ? answer.resultFormat : answer.resultInfo;
        if (answer.getMode() == Result.DATA && answer.rowData != null) {
            long resultId = ++nextStatementId;
            answer.setStatementId(resultId);
            results.put(resultId, answer.rowData);
        }
        return answer;
    }

    /**
     * Splits NATIVE [DDL] off the text: [0] the statement, [1] non-null for DDL. Any other text is
     * not a statement this engine runs.
     */
    static String[] parseNative(String text) {
        String s = text == null ? "" : text.trim();
        if (!startsWithWord(s, "NATIVE"))
            throw ErrorFactory.runtimeErrorWithArgs(5581, new Object[] { s.length() > 32 ? s.substring(0, 32) : s });
        s = s.substring(6).trim();
        if (startsWithWord(s, "DDL"))
            return new String[] { s.substring(3).trim(), "DDL" };
        return new String[] { s, null };
    }

    private static boolean startsWithWord(String s, String word) {
        return s.regionMatches(true, 0, word, 0, word.length())
                && (s.length() == word.length() || Character.isWhitespace(s.charAt(word.length())));
    }

    /** The statement type of a text that the adapter's parser did not classify, by its first word. */
    static int statementType(String sql, boolean ddl) {
        String word = sql.replaceFirst("^(#\\w+\\s+)", "").trim().split("[\\s(]", 2)[0].toUpperCase(Locale.ROOT);
        switch (word) {
        case "SELECT": return ddl ? 4 : 251;
        case "WITH": return ddl ? 4 : 319;
        case "INSERT": return ddl ? 4 : 135;
        case "DELETE": return ddl ? 4 : 79;
        case "UPDATE": return ddl ? 4 : 303;
        case "MERGE": return ddl ? 4 : 166;
        case "CREATE": return 55;
        case "DROP": return 88;
        default: return 4;
        }
    }

    private QueryStatement plan(AbstractConnection conn, String sql, boolean ddl) {
        QueryStatement st = conn.planQuery(new SqlQuery(sql));
        if (st == null) {
            st = conn.resolveSchema(sql);
            if (st == null)
                throw ErrorFactory.runtimeErrorWithArgs(5581, new Object[] { "NATIVE" });
            st.setStatementType(statementType(sql, ddl));
        }
        return st;
    }

    private Result runNative(String text, Prepared p) {
        String[] parts = p == null ? parseNative(text) : new String[] { p.sql, p.ddl ? "DDL" : null };
        this.sql = parts[0];
        AbstractConnection conn = getConnection(currentSchema.name);
        QueryStatement st = p == null ? plan(conn, sql, parts[1] != null) : p.statement;
        state.rowsRead = 0;
        if (parts[1] != null || st.getCategory() == StatementCategory.DDL)
            return conn.executeNativeDdl(this, st, sql);
        Result answer = conn.executeSqlScript(this, st, sql);
        if (answer.getMode() == Result.DATA && st.getCategory() == StatementCategory.DQL) {
            answer.resultMeta = answer.resultCallback;
            try {
                answer = st.buildResult(this, conn, answer);
            } finally {
                // the rows are all in the answer, so the adapter cursors can go
                cursors.releaseAll();
            }
        }
        return answer;
    }

    /** Plans the statement and describes it by a dry run: result columns and parameters. */
    private Result prepare(String text) {
        String[] parts = parseNative(text);
        this.sql = parts[0];
        AbstractConnection conn = getConnection(currentSchema.name);
        QueryStatement st = plan(conn, sql, parts[1] != null);
        Result described = conn.executeSqlBatch(this, st, sql);
        long statementId = ++nextStatementId;
        prepared.put(statementId, new Prepared(sql, st, parts[1] != null));
        Result answer = new Result(Result.PREPARE_ACK);
        answer.setStatementId(statementId);
        answer.resultMeta = described.getMode() == Result.DATA ? described.resultCallback : null;
        answer.parameterInfo = described.resultFormat;
        return answer;
    }

    private void setAttribute(Object[] data) {
        switch (((Number) data[0]).intValue()) {
        case 0:
            maxRows = ((Number) data[1]).intValue();
            break;
        case 1:
            autoCommit = (Boolean) data[2];
            for (AbstractConnection c : sessions)
                c.setAutoCommit(autoCommit);
            break;
        case 2:
            readOnly = (Boolean) data[2];
            break;
        case 3:
            timeout = ((Number) data[3]).intValue();
            break;
        }
    }

    /** 0 commits, 1 rolls back; 12 (prepare commit) has nothing to prepare. */
    private void endTransaction(int action) {
        for (AbstractConnection c : sessions) {
            if (action == 0)
                c.commit();
            else if (action == 1)
                c.rollback();
        }
    }

    /** Releases the open results and cursors, detaches from the adapter and closes it. */
    public void close() {
        for (ResultBuffer rows : results.values())
            rows.release();
        results.clear();
        prepared.clear();
        cursors.releaseAll();
        adapter.setTransaction(null);
        for (AbstractConnection c : sessions)
            c.close();
        DriverFactory.removeSession(id);
        if (CURRENT.get() == this)
            CURRENT.remove();
    }

    // ------------------------------------------------------------------ session services

    /** The adapter connection of the schema; the first one when the schema has none of its own. */
    public AbstractConnection getConnection(String schemaName) {
        AbstractConnection c = schemaName == null ? null : adapter.getFieldByName(schemaName);
        return c != null ? c : adapter.getFieldAt(0);
    }

    public AbstractConnection getConnection(TableMeta table) {
        AbstractConnection c = adapter.getFieldFor(table);
        return c != null ? c : adapter.getFieldAt(0);
    }

    public SessionOptions getSessionOptions() {
        return database;
    }

    public TraceLogger2 getLogger() {
        return log;
    }

    /** The text of the statement that runs. */
    public String getSql() {
        return sql;
    }

    /** The statement that runs; its text is {@link #getSql()}. */
    public SessionContext getStatement() {
        return this;
    }

    /** The maximum row count that the client session set, 0 for none. */
    public int getValue() {
        return maxRows;
    }

    public GregorianCalendar getCalendar() {
        return calendar;
    }

    public Calendar getTimestampCalendar() {
        return calendar;
    }

    /** The request that runs. */
    public Object getOwner() {
        return request;
    }

    /** Adapter errors become warnings of the session. */
    public void reportError(ConversionException error) {
        warnings.add(error instanceof SqlException ? (SqlException) error
                : new SqlException(error, error.getMessage(), error.getSQLState(), error.getErrorCode()));
    }

    ClientSqlException[] takeWarnings() {
        if (warnings.isEmpty())
            return null;
        ClientSqlException[] w = new ClientSqlException[warnings.size()];
        for (int i = 0; i < w.length; i++) {
            SqlException x = warnings.get(i);
            w[i] = new ClientSqlException(x, x.getSQLState(), x.getErrorCode());
        }
        warnings.clear();
        return w;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /** Loads the operations of the operation's schema, which the adapter defers until first use. */
    public void resolveOperation(Operation operation) {
        operation.getEntity().getOperationCount();
    }
}
