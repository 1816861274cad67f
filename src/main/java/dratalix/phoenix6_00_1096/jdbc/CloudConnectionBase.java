/*
 * Base JDBC connection for cloud adapters: it turns driver connection properties into engine
 * settings, opens a core Session, and turns that session's errors and warnings into SQLExceptions
 * and connection warnings. Both open and configureAndOpen build a property set and hand it to
 * openConnection. openConnection checks fetch size, transaction mode, scroll mode and SQL engine
 * mode, then calls Session.open and keeps the result in coreConnection. Later transaction calls
 * dereference coreConnection, so they need a successful open first. Static helpers resolve schema
 * paths, quote property values and clean user names into identifiers.
 */
package dratalix.phoenix6_00_1096.jdbc;

import java.io.File;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import dratalix.jdbc.base6_00_000569.BaseColumnInfo;
import dratalix.jdbc.base6_00_000569.BaseConnectionProperties;
import dratalix.jdbc.base6_00_000569.BaseData;
import dratalix.jdbc.base6_00_000569.BaseEscapeTranslator;
import dratalix.jdbc.base6_00_000569.BaseImplBulkLoad;
import dratalix.jdbc.base6_00_000569.BaseImplConnection;
import dratalix.jdbc.base6_00_000569.BaseImplDatabaseMetaData;
import dratalix.jdbc.base6_00_000569.BaseImplStatement;
import dratalix.jdbc.base6_00_000569.BaseWarnings;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.core.Session;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties2;
import dratalix.phoenix6_00_1096.sql.MultiErrorException;
import dratalix.phoenix6_00_1096.sql.SqlException;
import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.phoenix6_00_1096.sql.persist.HsqlProperties;
import dratalix.phoenix6_00_1096.sql.result.Result;
import dratalix.util6_00_000303.BoolUtil;
import dratalix.util6_00_000303.ClassResource;
import dratalix.util6_00_000303.PathUtils;
import dratalix.util6_00_000303.ResourceException;

public abstract class CloudConnectionBase extends BaseImplConnection
        implements ConnectionProperties2 {

    public static final String CREATE_DB_PROPERTY = "createdb";
    public static final String SCROLLABLE_RESULT_SETS_PROPERTY = "enablescrollableresultsets";
    public static final String RESULT_MEMORY_ROWS_PROPERTY = "resultmemoryrows";
    public static final String QUERY_EVALUATION_MODE_PROPERTY = "queryevaluationmode";
    public static final String ASYNC_QUEUE_SIZE_PROPERTY = "asyncqueuesize";
    public static final String RESULT_MEMORY_SIZE_PROPERTY = "resultmemorysize";
    public static final String FETCH_MEMORY_SIZE_PROPERTY = "fetchmemorysize";
    public static final String SQL_ENGINE_MODE_PROPERTY = "sqlenginemode";
    public static final String SERVER_PORT_NUMBER_PROPERTY = "serverportnumber";
    public static final String SERVER_HOST_NAME_PROPERTY = "serverHostName";
    public static final String PERSISTENCE_INFO_PROPERTY = "persistenceInfo";
    public static final String PERSISTENCE_ID_PROPERTY = "persistenceID";
    public static final String DISABLE_FEATURES_PROPERTY = "disableFeatures";
    public static final String CLIENT_TIMEZONE_PROPERTY = "clientTimezone";
    public static final String APP_WORKAROUNDS_PROPERTY = "appworkarounds";
    public static final String ENABLE_STREAMING_PROPERTY = "enablestreaming";
    public static final String SCHEMA_DEFINITION_PROPERTY = "schemadefinition";

    public static final String ALLOW_RELATIVE_SCHEMA_MAP_PROPERTY="allowrelativeschemamap";
    public static final String ALLOW_RELATIVE_SCHEMA_DEFINITION_PROPERTY="allowrelativeschemadefinition";
    public static final String SERVER_ENGINE_MODE_VALUE = "server";
    public static final String DIRECT_ENGINE_MODE_VALUE = "direct";
    public static final String DIRECT_SERIAL_ENGINE_MODE_VALUE = "directserial";
    public static final String BROKER_ENGINE_MODE_VALUE = "broker";
    public static final String DEFAULT_SQL_ENGINE_MODE = DIRECT_ENGINE_MODE_VALUE;
    public static final String DEFAULT_SERVER_PORT = Integer.toString(9001);
    public static final String LOCAL_HOST_NAME = "localhost";

    /**
     * The only two scroll modes openConnection accepts from enablescrollableresultsets; any other
     * number makes it fail the connection.
     */
    static final int SCROLL_MODE_DEFAULT = 1;
    static final int SCROLL_MODE_FULL = 3;

    public static final String DEFAULT_EMPTY_VALUE = "";
    public static final int DEFAULT_LIMIT_VALUE = 100;
    public static final int DEFAULT_FLAG_VALUE = 1;

    /**
     * Core session opened by openConnection; it is null before a successful open and is set back
     * to null by close.
     */
    Session coreConnection;

    /**
     * Set once close has run, so later close calls return at once.
     */
    boolean isClosed;

    private int scrollableMode = SCROLL_MODE_DEFAULT;

    private int fetchSize;
    /**
     * Set by openConnection from transactionmode: BatchEmulated gives 0, Ignore gives 1, Full
     * gives 3, and anything else, including the NoTransactions default, gives 2.
     */
    private int transactionMode;  

    /**
     * Default for the stmtcalllimit property when it is absent or not a number; it is 0 unless a
     * subclass changes it before opening.
     */
    protected int statementCallLimit = 0;

    private Calendar calendar;
    /**
     * Set by openConnection from sqlenginemode (direct 0, server 1, directserial 2, broker 3) and
     * passed on to Session.open.
     */
    int sqlEngineMode;

    protected static final String DEFAULT_USER_NAME = "USER";

    @Override
    protected void finalize() {
        // Closes the connection when it is collected, and drops any SQLException, since a
        // finalizer has no caller to report to.
        try {
            close();
        } catch (SQLException e) {
        }
    }

    public static String buildCloudLogSpec(
            String adapter, String location) {
        // Registers the adapter first, then builds a logger name from a fixed prefix and the last
        // path element of location; for "/opt/adapters/sales.jar" the suffix is "sales.jar".
        SessionContext.registerAdapter(adapter, location);
        File location_file = new File(location);
        String adapter_file = location_file.getName();
        String logname =
                "datadirect.jdbc.cloud." + adapter_file;
        Logger lg = Logger.getLogger(logname);
        // A log spec is returned only when that logger is enabled at FINER, and ";logIS=yes" is
        // added only at FINEST; in every other case the result is null, which means no logging.
        if (lg.isLoggable(Level.FINER)) {
            StringBuilder sb = new StringBuilder();
            sb.append("(log=(generic)");
            sb.append("dratalix.phoenix6_00_1096.jdbc.");
            sb.append("CloudCommonLoggingWriter");
            sb.append(":");
            sb.append(logname);
            if (lg.isLoggable(Level.FINEST)) {
                sb.append(";logIS=yes");
            }
            sb.append(")");
            return sb.toString();
        } else {
            return null;
        }

    }

    @Override
    protected String getCatalog() throws SQLException {
        return "";
    }

    @Override
    public void close() throws SQLException {
        // Safe to call more than once: after the first call isClosed is true and the core session
        // is not touched again.
        if (this.isClosed)
            return;
        if (this.coreConnection != null)
            this.coreConnection.close(); 
        this.coreConnection = null;
        this.isClosed = true;
    }

    @Override
    public boolean supportsQueryTimeout() {
        return true;
    }

    @Override
    protected boolean enableXlobOnLongVarX() {
        return true;
    }

    @Override
    protected BaseImplDatabaseMetaData createImplDatabaseMetaData() throws SQLException {
        return new AbstractMetaData(this);
    }

    @Override
    protected BaseImplStatement createImplStatement(int resultSetType, int resultSetConcurrency)
            throws SQLException {
        // The requested result-set type and concurrency are ignored here; every statement is a
        // StatementImpl on this connection.
        return new StatementImpl(this);
    }

    @Override
    public BaseEscapeTranslator createEscapeTranslator() throws SQLException {
        return new EscapeTranslatorImpl(this);
    }

    @Override
    public BaseImplBulkLoad createImplBulkLoad() {
        return new BulkLoadImpl(this);
    }

    @Override
    public void open() throws SQLException {

        HsqlProperties props = new HsqlProperties();
        // Reads the adapter and connection string from the driver properties and opens with an
        // empty database name, so this path skips configureAndOpen's time-zone and schemaview
        // handling.
        String adapter = connectionProperties.get("cloudAdapter");
        String location = connectionProperties.get("cloudconnectionstring");

        props.setProperty("clouddb.adapter", adapter);
        props.setProperty("clouddb.connection_string", location);
        openConnection(props, "");

    }

    public static String firstNonEmpty(String first, String second) {
        // Treats null and "" the same way; the second value is returned as given, even when it is
        // null or empty itself.
        if (first == null || first.length() == 0) {
            return second;
        }
        return first;
    }

    public static String getSchemaMapSetting(BaseConnectionProperties bcp) {
        // schemamap takes precedence over schemadefinition; the result can be null or empty if
        // neither is set.
        String schemaDefinition = bcp.get("schemamap");
        if (schemaDefinition == null || schemaDefinition.length() == 0) {
            schemaDefinition = bcp.get("schemadefinition");
        }

        return schemaDefinition;
    }

    /**
     * Fallback for allowsRelativeSchemaMap when neither property is set; subclasses can override
     * it to forbid relative schema paths by default.
     */
    public Boolean defaultAllowRelativeSchema() {
        return Boolean.TRUE;
    }

    public Boolean allowsRelativeSchemaMap() {
        // The allowrelativeschemamap property wins; allowrelativeschemadefinition is read only
        // when the first is missing or empty.
        String allowRelativeSchemaMapString = this.connectionProperties.get(ALLOW_RELATIVE_SCHEMA_MAP_PROPERTY);

        if(allowRelativeSchemaMapString==null || allowRelativeSchemaMapString.isEmpty()) {
            allowRelativeSchemaMapString = this.connectionProperties.get(ALLOW_RELATIVE_SCHEMA_DEFINITION_PROPERTY);
        }

        Boolean allowRelative=null;
        if(allowRelativeSchemaMapString!=null && !allowRelativeSchemaMapString.isEmpty()){
            allowRelative=BoolUtil.parseBoolean(allowRelativeSchemaMapString);
        } else {
            allowRelative=defaultAllowRelativeSchema();
        }

        return allowRelative;
    }

    public String resolveConfigPath(String currentPath, String config_DB_Name) throws SQLException {
        // Starts from the schemamap/schemadefinition setting; currentPath and the base directory
        // are used only when that setting is empty.
        String fullPath = getSchemaMapSetting(this.connectionProperties);
        // If there was no "schemamap" specified, then root the schema location
        // at the given path, or if that was not specified use the base directory.
        //
        if (StringUtils.isNullOrEmpty(fullPath)) {
            if (!StringUtils.isNullOrEmpty(currentPath)) {
                File f = new File(currentPath);
                if (f.isAbsolute()) {
                    fullPath = f.getAbsolutePath();
                } else {
                    // A relative currentPath is glued directly onto the normalized base directory,
                    // so any separator between them has to come from normalizePath's output or
                    // from currentPath.
                    fullPath = normalizePath(connectionContext.baseDirectory)
                            + currentPath;
                }
            } else {
                fullPath = normalizePath(connectionContext.baseDirectory);
            }

        }

        // If not schema file name, use config_DB_Name value.
        //
        if (fullPath.endsWith("/") || fullPath.endsWith("\\")) {
            fullPath += config_DB_Name;
        }

        // Turns every forward or back slash into the platform separator, so mixed paths such as
        // "a\b/c" become uniform before they are validated.
        char chars[] = new char[fullPath.length()];
        for (int i = 0; i < chars.length; i++) {
            char c = fullPath.charAt(i);
            switch (c) {
                case '\\':
                case '/': {
                    chars[i] = File.separatorChar;
                }
                break;
                default:
                    chars[i] = c;
            }
        }

        fullPath = new String(chars);

        // Validate this path.
        return validateDatabasePath(fullPath);
    }

    public static String normalizePath(String path) {
        return PathUtils.normalize(path);
    }

    // Validate a given path for our use to create/find a database.
    // - If it's a relative path, make sure it's allowed
    // - if the file doesn't exist, make sure its parent directory exists,
    // creating it if needed.
    public String validateDatabasePath(String path) throws SQLException {

        // The suffix is added for the file checks and cut off again on return; "db" is checked as
        // "db.config" and returned as "db", and "db.config" also comes back as "db".
        String configExt = ".config";

        // A missing path ends the connection attempt with SQLState 08001, before any file system
        // access.
        if (path == null || path.length() == 0) {
            SQLException sqle = exceptions.createException(7010, "08001");
            throw sqle;

        }

        if (!path.endsWith(configExt)) {
            path += configExt;
        }

        String pInfo = this.connectionProperties.get(PERSISTENCE_INFO_PROPERTY);
        String createMode = getCreateMode(connectionProperties);

        // The file system is checked only when no persistenceInfo is given and the create mode is
        // not "Session" (any case); otherwise the path is returned without these checks.
        boolean checkFiles = (StringUtils.isNullOrEmpty(pInfo) && !"Session"
                .equalsIgnoreCase(createMode));

        if (checkFiles) {
            File f = new File(path);

            // Relative paths are refused only when allowsRelativeSchemaMap reports false; the
            // default from defaultAllowRelativeSchema allows them.
            if (!f.isAbsolute() && !allowsRelativeSchemaMap()) {
                SQLException sqle = exceptions.createException(7006, "08001");

                throw sqle;
            }

            // Now validate it enough to make sure it can be or
            // has already been created.

            if (f.exists()) {
                // An existing path is accepted only if it is not a directory; its contents are not
                // read here.
                if (f.isDirectory()) {
                    SQLException sqle = exceptions.createException(7007, "08001");

                    throw sqle;

                }
            } else {
                // For a file that does not exist yet, the parent directory is created if missing
                // so the engine can create the file later; a bare file name has no parent and is
                // accepted unchecked.
                f = f.getParentFile();
                if (null != f) {
                    if (!f.exists()) {
                        try {
                            // A false result from mkdirs counts as failure only if the directory
                            // is still absent, which covers another process creating it at the
                            // same moment.
                            if (!f.mkdirs() && !f.isDirectory()) {
                                throw exceptions.createException(7009,
                                        new String[]{f.getPath()}, "08001");
                            }
                        } catch (Exception e) {
                            SQLException sqle = exceptions.createException(7009,
                                    new String[]{f.getPath()}, "08001");

                            throw sqle;
                        }
                    } else if (!f.isDirectory()) {
                        SQLException sqle = exceptions.createException(7008,
                                new String[]{f.getPath()}, "08001");

                        throw sqle;
                    }
                }
            }
        }
        return path.substring(0, (path.length() - configExt.length()));
    }

    public static void appendProperty(StringBuilder dst, String key, String value) {
        // A null value writes nothing at all, not even the key, so optional settings can be passed
        // straight through.
        if (value == null) {
            return;
        }
        dst.append(key).append("=");
        // Quoting is chosen by content: plain values go bare, values with = or ; or a single quote
        // go in double quotes, values with only double quotes go in single quotes; for example a=b
        // becomes key="a=b";
        boolean singleQuote = value.indexOf('\'') != -1;
        boolean doubleQuote = value.indexOf('"') != -1;
        if (!singleQuote && !doubleQuote
                && value.indexOf('=') == -1 && value.indexOf(';') == -1) {
            dst.append(value);
        } else if (!doubleQuote) {
            dst.append('"').append(value).append('"');
        } else if (!singleQuote) {
            dst.append('\'').append(value).append('\'');
        } else {
            // With both quote kinds present the value is single-quoted and each ' is doubled, so
            // it's "x" becomes 'it''s "x"'.
            dst.append('\'');
            for (int i = 0, n = value.length(); i < n; i++) {
                char c = value.charAt(i);
                if (c == '\'') {
                    dst.append("''");
                } else {
                    dst.append(c);
                }
            }
            dst.append('\'');
        }
        dst.append(";");
    }

    public static String toIdentifier(String userName) {
        // Empty or null input gives "", not the default name; only input that has characters but
        // keeps none of them falls back to USER.
        if (userName == null || userName.length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < userName.length(); i++) {
            // Letters are upper-cased first. Leading characters that cannot start a Java
            // identifier are dropped, and later ones are kept if they are identifier parts, @ or a
            // dot; "1john.doe" becomes "JOHN.DOE".
            char chr = Character.toUpperCase(userName.charAt(i));
            if (sb.length() == 0) {
                if (Character.isJavaIdentifierStart(chr)) {
                    sb.append(chr);
                }
            } else if (Character.isJavaIdentifierPart(chr)
                    || (chr == '@') || (chr == '.')) {
                sb.append(chr);
            }
        }
        // Input such as "123" or "##" leaves nothing, since digits cannot start the identifier, so
        // the fixed default name is used.
        if (sb.length() == 0) {
            sb.append(DEFAULT_USER_NAME);
        }
        return sb.toString();
    }

    @Override
    public String getBulkCsvFileDefaultEncoding() {
        return "utf-8";
    }

    @Override
    public boolean getBulkSupportsTimeout() {
        return true;
    }

    public final void configureAndOpen(Properties props, String dbName) throws SQLException {

        // The time-zone option is copied into the engine properties only when it is set.
        String tzid = connectionProperties.get("timeliteraldefaulttimezone");
        if (tzid != null) {
            props.put("timeliteraldefaulttimezone".toLowerCase(), tzid);
        }

        String schemaView = connectionProperties.get("schemaview");

        // schemaview becomes 0 when absent, 1 for exactly "Native" and 2 for any other value,
        // including "Normalized" or "native", because the switch is case-sensitive.
        int mode = 0;
        if (schemaView != null) {
            switch (schemaView) {
                case "Native":
                    mode = 1;
                    break;
                case "Normalized":
                default:
                    mode = 2;
            }
        }
        props.put("schemaview", Integer.toString(mode));

        openConnection(new HsqlProperties(props), dbName);
    }

    final void openConnection(HsqlProperties properties, String dbName) throws SQLException {

        // fetchsize must be present: a missing value makes parseInt throw NumberFormatException,
        // which fails the connection the same way as a negative number; 0 is accepted.
        String fetchStr = connectionProperties.get("fetchsize");
        try {
            this.fetchSize = Integer.parseInt(fetchStr);
            if (this.fetchSize < 0) {
                String strError = "fetchsize";
                SQLException sqle = exceptions.createException(7005, new String[]{strError},
                        "08001");
                throw sqle;
            }
        } catch (NumberFormatException e) {
            String strError = "fetchsize";
            SQLException sqle = exceptions.createException(7005, new String[]{strError},
                    "08001");

            throw sqle;
        }

        String txStr = getStringProperty("transactionmode",
                "NoTransactions");
        if (txStr.equalsIgnoreCase("BatchEmulated")) {
            this.transactionMode = 0;
        } else if (txStr.equalsIgnoreCase("Full")) {
            this.transactionMode = 3;
        } else if (txStr.equalsIgnoreCase("Ignore")) {
            this.transactionMode = 1;
        } else {
            this.transactionMode = 2;
        }

        String mode = connectionProperties.get("enablescrollableresultsets");
        if (mode != null) {
            try {
                // Only 1 and 3 pass. The SQLException thrown for other numbers is caught by the
                // catch below and replaced with the same error, so a bad number and non-numeric
                // text end the same way.
                this.scrollableMode = Integer.parseInt(mode);
                if (this.scrollableMode != 1 && this.scrollableMode != 3) {
                    String strError = "enablescrollableresultsets";

                    SQLException sqle = exceptions.createException(7005,
                            new String[]{strError}, "08001");

                    throw sqle;
                }
            } catch (Exception e) {
                String strError = "enablescrollableresultsets";

                SQLException sqle = exceptions.createException(7005,
                        new String[]{strError}, "08001");

                throw sqle;
            }
        }

        // An unparsable stmtcalllimit silently falls back to statementCallLimit, because
        // getIntProperty ignores parse errors.
        int stmtCallLimit = getIntProperty("stmtcalllimit",
                this.statementCallLimit);

        String callBehavior = getStringProperty("stmtcalllimitbehavior",
                "ErrorAlways");

        int stmtLimitMode;

        // Only ReturnResults (any case) selects mode 2; every other text, including the
        // ErrorAlways default, selects mode 1.
        if (callBehavior.equalsIgnoreCase("ReturnResults")) {
            stmtLimitMode = 2;
        } else {
            stmtLimitMode = 1;
        }

        boolean readOnly = connectionProperties.getBoolean("readonly");

        properties.setProperty("shutdown", true);
        String pInfo = connectionProperties.get("persistenceInfo");

        // When persistenceInfo is given, the engine's lock-file setting is turned off;
        // validateDatabasePath skips its file checks in the same case.
        if (pInfo != null && pInfo.length() > 0) {
            properties.setProperty("hsqldb.lock_file", "false");
        }

        // Each of these tuning values is copied into the engine properties under a "cloud"
        // prefixed key only when set; they are passed on unchecked.
        String resultMemoryRows = connectionProperties.get("resultmemoryrows");

        if (resultMemoryRows != null) {
            properties.setProperty("cloudresultmemoryrows", resultMemoryRows);
        }

        String asyncQueueSize = connectionProperties.get("asyncqueuesize");

        if (asyncQueueSize != null) {
            properties.setProperty("cloudasyncqueuesize", asyncQueueSize);
        }

        String resultMemorySize = connectionProperties.get("resultmemorysize");

        if (resultMemorySize != null) {
            properties.setProperty("cloudresultmemorysize", resultMemorySize);
        }

        String fetchMemorySize = connectionProperties.get("fetchmemorysize");

        if (fetchMemorySize != null) {
            properties.setProperty("cloudfetchmemorysize", fetchMemorySize);
        }

        int querymode = getIntProperty("queryevaluationmode",
                1);

        properties.setProperty("cloudqueryevaluationmode",
                querymode);

        String smode = getStringProperty("sqlenginemode",
                DEFAULT_SQL_ENGINE_MODE);

        // Matching ignores case; an unknown value fails the connection instead of falling back to
        // direct.
        if (smode.equalsIgnoreCase(DIRECT_ENGINE_MODE_VALUE)) {
            this.sqlEngineMode = 0;
        } else if (smode.equalsIgnoreCase(SERVER_ENGINE_MODE_VALUE)) {
            this.sqlEngineMode = 1;
        } else if (smode.equalsIgnoreCase(DIRECT_SERIAL_ENGINE_MODE_VALUE)) {
            this.sqlEngineMode = 2;
        } else if (smode.equalsIgnoreCase(BROKER_ENGINE_MODE_VALUE)) {
            this.sqlEngineMode = 3;
        } else {
            String strError = "sqlenginemode";

            SQLException sqle = null;

            sqle = exceptions.createException(7005, new String[]{strError},
                    "08001");
            throw sqle;
        }

        // Host and port are read in every engine mode and passed to Session.open, with defaults
        // localhost and 9001.
        int port = getIntProperty("serverportnumber",
                Integer.parseInt("9001"));

        String host = getStringProperty("serverHostName", "localhost");

        String streaming = connectionProperties.get("enablestreaming");

        if (streaming != null) {
            properties.setProperty("cloudenablestreaming", streaming);
        }

        try {
            // coreConnection must be assigned before addErrorsTo runs, because addErrorsTo reads
            // warnings from it.
            this.coreConnection = Session.open(
                    properties, dbName, stmtCallLimit, stmtLimitMode,
                    this.sqlEngineMode, host, port, readOnly);
            addErrorsTo(this.warnings);
        } catch (SqlException ce) {
            // Core failures from Session.open reach the caller as SQLExceptions carrying the core
            // message, SQLState and error code.
            throw translateCoreException(ce);
        }

    }

    /**
     * Missing or unparsable values both give defaultValue, so a typo such as "9OO1" is used as the
     * default and reported nowhere.
     */
    public int getIntProperty(String propName, int defaultValue) {
        String val = this.connectionProperties.get(propName);

        int value = defaultValue;

        if (val != null) {
            try {
                value = Integer.parseInt(val);
            } catch (Exception e) {
            }
        }

        return value;
    }

    String getStringProperty(String propName, String defaultValue) {
        String value = this.connectionProperties.get(propName);

        // An empty string counts as unset, unlike connectionProperties.getBoolean or plain get
        // calls elsewhere here.
        if ((value == null) || (value.length() == 0)) {
            return defaultValue;
        }
        return value;
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        try {
            // Before open or after close there is no core session, and the call does nothing.
            if (this.coreConnection != null) {
                this.coreConnection.setReadOnly(readOnly);
            }
        } catch (SqlException ce) {
            throw translateCoreException(ce);
        }
    }

    @Override
    protected void commitTransaction() throws SQLException {
        // In Ignore mode (1) commit is a no-op, while rollback below throws, so work cannot be
        // silently discarded.
        if (this.transactionMode == 1) {
            return;
        }
        try {
            this.coreConnection.setConcurrencyMode();
            addErrorsTo(this.warnings);
        } catch (MultiErrorException ce) {
            // MultiErrorException is caught before SqlException so every error it holds is kept in
            // the SQLException chain.
            throw translateExceptionChain(ce);
        } catch (SqlException ce) {
            throw translateCoreException(ce);
        }
    }

    @Override
    protected void rollbackTransaction() throws SQLException {
        if (this.transactionMode == 1) {
            SQLException sqle = exceptions.createException(7002, "25000");

            throw sqle;

        }
        try {
            this.coreConnection.setHoldability();
            addErrorsTo(this.warnings);
        } catch (SqlException ce) {
            throw translateCoreException(ce);
        }
    }

    @Override
    protected void startManualTransactionMode() throws SQLException {
        if (this.transactionMode == 1) {
            return;
        }
        // The NoTransactions mode (2), the default, refuses to turn auto-commit off with SQLState
        // HYC00.
        if (this.transactionMode == 2) {
            SQLException sqle = exceptions.createException(7001, "HYC00");
            throw sqle;
        }
        try {
            this.coreConnection.setAutoCommit2(false);
            addErrorsTo(this.warnings);
        } catch (MultiErrorException ce) {
            throw translateExceptionChain(ce);
        } catch (SqlException ce) {
            throw translateCoreException(ce);
        }
    }

    @Override
    protected void stopManualTransactionMode() throws SQLException {
        try {
            this.coreConnection.setAutoCommit2(true);
            addErrorsTo(this.warnings);
        } catch (MultiErrorException ce) {
            throw translateExceptionChain(ce);
        } catch (SqlException ce) {
            throw translateCoreException(ce);
        }
    }

    @Override
    protected boolean supportsRowId() {
        // Row ids are reported as supported only with full scrolling, mode 3.
        return (this.scrollableMode == 3);
    }

    int getFetchSize() {
        return this.fetchSize;
    }

    int getTransactionMode() {
        return this.transactionMode;
    }

    protected void setTimeZone(String timeZone) {
        // An unknown zone ID quietly gives a GMT calendar, as TimeZone.getTimeZone does for IDs it
        // cannot resolve.
        this.calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
    }

    Calendar getCalendar() {
        // Built lazily in the JVM default time zone when setTimeZone has not been called.
        if (this.calendar == null) {
            this.calendar = Calendar.getInstance();
        }
        return this.calendar;
    }

    public abstract String getProductName() throws ConversionException;

    public abstract String getDriverName2() throws ConversionException;

    @Override
    protected String getComponentVersions(String versions) {

        // "??" stays in place when the resource cannot be loaded or lacks buildid.
        String buildBuild = "??";

        try {

            ClassResource resource = new ClassResource(CloudDriver.class,"cloud.properties");

            buildBuild = resource.getAsProperties().getProperty("buildid", buildBuild);
        } catch (ResourceException e) {
        }

        String versionString = " (C" + buildBuild
                + ".";

        // Everything before the first "(" is dropped and the build id is put in front; "6.0
        // (F12.U3)" with buildid 40 gives " (C40.F12.U3)". Without "(" indexOf gives -1 and the
        // whole string is kept.
        int posn = versions.indexOf('(');
        return versionString + versions.substring(posn + 1);
    }

    SQLException toSqlException(Result result) {
        String[] params = new String[1];
        params[0] = result.getMainString();
        String sqlState = result.getSubString();
        int errorCode = result.getErrorCode();

        // Unlike translateCoreException, no cause is attached, since a Result is not a Throwable.
        SQLException sqle = exceptions.createException(6001, params,
                sqlState, errorCode, null);

        return sqle;
    }

    SQLException translateCoreException(SqlException ce) {
        String[] params = new String[1];
        params[0] = ce.getMessage();
        String sqlState = ce.getSQLState();
        int errorCode = ce.getErrorCode();

        SQLException sqle = exceptions.createException(6001, params, sqlState,
                errorCode, ce);

        // The cause's message is added as a chained SQLException only when it adds text; a cause
        // whose message already appears in the main message is not chained again.
        Throwable t = ce.getCause();
        if (t != null) {
            String emsg = ce.getMessage();
            String imsg = t.getMessage();
            if (imsg != null && (emsg == null || !emsg.contains(imsg))) {
                sqle.setNextException(new SQLException(t.getMessage()));
            }
        }

        return sqle;
    }

    SQLException translateExceptionChain(MultiErrorException mec) {
        SQLException next = null;
        int i = mec.getErrorCount();
        int j = i - 1;
        // Walking from the last error to the first and linking each to the one built before leaves
        // the chain in original order: error 0 first, then error 1, and so on.
        while (j >= 0) {
            SQLException sqle = translateCoreException(mec.getError(j));
            if (next != null) {
                sqle.setNextException(next);
            }
            next = sqle;
            j--;
        }
        // The multi-error exception itself heads the chain. setNextException appends at the end of
        // an existing chain, so cause entries added by translateCoreException stay in front of the
        // errors that follow.
        SQLException sqle = translateCoreException(mec);
        if (next != null) {
            sqle.setNextException(next);
        }

        return sqle;
    }

    void addErrorsTo(BaseWarnings errorHolder) {
        // A null array means no warnings; each core warning is added with its own message,
        // SQLState and error code.
        SqlException[] warnings = this.coreConnection.takeWarnings();
        if (warnings != null) {
            for (SqlException sqlException : warnings) {
                errorHolder.addWarning(6001,
                        new String[]{sqlException.getMessage()},
                        sqlException.getSQLState(),
                        sqlException.getErrorCode());
            }
        }
    }

    public abstract String getStateString(int paramInt);

    public Session getCoreConnection() {
        return this.coreConnection;
    }

    @Override
    public BaseData createDataInstance(int type, BaseColumnInfo info) {
        // Type codes handled here get this driver's own data classes, and any other code falls
        // through to the base class. Only 53 and the two scaled types use the column info, taking
        // its SQL type or scale.
        switch (type) {
            case 53:
                return new SqlTypedDataInstance(this.connectionContext,
                        info.getSqlType());

            case 54:
                return new DataInstanceType54(this.connectionContext);

            case 58:
                return new DataInstanceType58(this.connectionContext);

            case 55:
                return new DataInstanceType55(this.connectionContext);
            case 56:
                return new DataInstanceType56(this.connectionContext);
            case 57:
                return new DataInstanceType57(this.connectionContext);
            case 59:
                return new ScaledDataInstanceA(this.connectionContext,
                        info.getScale());

            case 60:
                return new ScaledDataInstanceB(this.connectionContext,
                        info.getScale());

            case 51:
                return new DataInstanceType51(this.connectionContext);
            case 52:
                return new DataInstanceType52(this.connectionContext);
            case 61:
                return new DataInstanceType61(this.connectionContext);
        }

        return super.createDataInstance(type, info);
    }

    public static String getCreateMode(Properties props) {
        // The first non-empty value wins, in this order: createmap, cloudcreatemap, createdb,
        // cloudcreatedb. The result is null or empty when none is set.
        String createMode = props.getProperty("createmap");
        if (StringUtils.isNullOrEmpty(createMode)) {
            createMode = props.getProperty("cloudcreatemap");
        }
        if (StringUtils.isNullOrEmpty(createMode)) {
            createMode = props.getProperty("createdb");
        }
        if (StringUtils.isNullOrEmpty(createMode)) {
            createMode = props.getProperty("cloudcreatedb");
        }

        return createMode;
    }
}
