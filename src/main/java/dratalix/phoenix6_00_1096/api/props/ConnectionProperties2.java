/*
 * Defines the string keys of connection properties. For properties that take one of a fixed set of
 * words, it also holds the allowed words, an array listing them, and int constants giving each
 * word's position in that array. As interface fields, every constant is implicitly public, static
 * and final, so implementing the interface or statically importing it puts the names in scope
 * without an instance. Each VALUES array pairs with its INDEX constants, so VALUES[INDEX] gives
 * back the word, and reordering an array means renumbering its constants. Some words recur under
 * several properties, so a word alone does not say which property it belongs to.
 */
package dratalix.phoenix6_00_1096.api.props;

public interface ConnectionProperties2
{

    /**
     * The leading underscore sets this key apart from every other key here, none of which starts
     * with one.
     */
    String USER_HASH = "_userhash";

    String ACCESS_TOKEN = "accesstoken";
    String ACCOUNTING_INFO = "accountinginfo";
    String ALTERNATE_SERVERS = "alternateservers";
    String APPLICATION_NAME = "applicationname";
    /**
     * This key is written in camel case, like encryptionMethod, hostNameInCertificate,
     * loginConfigName, loginTimeout and servicePrincipalName; the other keys are lowercase. The
     * AUTH_ words that follow have no VALUES array or index constants, unlike the other word sets
     * in this interface.
     */
    String AUTHENTICATION_METHOD = "authenticationMethod";
    String AUTH_ACTIVE_DIRECTORY_PASSWORD = "ActiveDirectoryPassword";
    String AUTH_BASIC = "Basic";
    String AUTH_BEARER_TOKEN = "BearerToken";
    String AUTH_CLEAR_TEXT = "ClearText";
    String AUTH_CLIENT_AUTHENTICATION = "ClientAuthentication";
    String AUTH_CUSTOM = "Custom";
    String AUTH_DIGEST = "Digest";
    String AUTH_ENCRYPTED_PASSWORD_AES = "EncryptedPasswordAES";
    String AUTH_ENCRYPTED_UID_PASSWORD_AES = "EncryptedUIDPasswordAES";
    String AUTH_ENCRYPTED_USER_ID_PASSWORD = "EncryptedUserIDPassword";
    String AUTH_ENCRYPT_PASSWORD = "EncryptPassword";
    String AUTH_HTTP_HEADER = "HTTPHeader";
    String AUTH_KERBEROS = "Kerberos";
    String AUTH_KERBEROS_NTLM = "KerberosNTLM";
    String AUTH_KRONOS = "Kronos";
    String AUTH_NONE = "None";
    String AUTH_NTLM = "NTLM";
    String AUTH_OAUTH = "OAuth";
    String AUTH_OAUTH2 = "OAuth2";
    /**
     * OAuth2.0 differs from OAuth2 above only by its ".0" suffix, so the two are separate words
     * and neither matches the other.
     */
    String AUTH_OAUTH2_0 = "OAuth2.0";
    String AUTH_OAUTH2_EMBEDDED = "OAuth2Embedded";
    String AUTH_OSCKA = "OSCKA";
    String AUTH_SERVICE_ACCOUNT = "ServiceAccount";
    String AUTH_SSL = "SSL";
    String AUTH_SSL_UID_PASSWORD = "SSLUIDPassword";
    String AUTH_TOKEN = "Token";
    String AUTH_UNIT_NTLMV2 = "UnitNTLMv2";
    String AUTH_UNIX_NTLM = "UnixNTLM";
    String AUTH_URL_PARAMETER = "URLParameter";
    String AUTH_USER_ID_PASSWORD = "UserIDPassword";
    /**
     * Unlike the capitalized AUTH_ words above, these three hold lowercase strings shaped like the
     * property keys.
     */
    String AUTH_HEADER_KEY = "authheader";
    String AUTH_PARAM_KEY = "authparam";
    String AUTH_URI = "authuri";

    String BATCH_PERFORMANCE_WORKAROUND = "batchperformanceworkaround";
    String BINARY_TRUNCATION_METHOD = "binarytruncationmethod";
    String BINARY_TRUNCATION_KEEP = "Keep";
    String BINARY_TRUNCATION_AS_NULL = "AsNull";
    String BINARY_TRUNCATION_ERROR = "Error";
    /**
     * The order here fixes the three INDEX constants below: Keep is 0, AsNull 1, Error 2. For
     * example, BINARY_TRUNCATION_VALUES[BINARY_TRUNCATION_ERROR_INDEX] is "Error".
     */
    String[] BINARY_TRUNCATION_VALUES =
        new String[] {BINARY_TRUNCATION_KEEP, BINARY_TRUNCATION_AS_NULL, BINARY_TRUNCATION_ERROR};

    /**
     * Each index must equal its word's position in BINARY_TRUNCATION_VALUES; a word appended to
     * the array would take the next number, 3.
     */
    int BINARY_TRUNCATION_KEEP_INDEX = 0;
    int BINARY_TRUNCATION_AS_NULL_INDEX = 1;
    int BINARY_TRUNCATION_ERROR_INDEX = 2;
    String BULK_LOAD_BATCH_SIZE = "bulkloadbatchsize";

    String CATALOG_INCLUDES_SYNONYMS = "catalogincludessynonyms";
    String CATALOG_OPTIONS = "catalogoptions";
    String CLIENT_CREDENTIALS_MODE = "clientcredentialsmode";

    String CLIENT_CREDENTIALS_MODE_ALL = "All";
    /**
     * This holds the same "Basic" as AUTH_BASIC, so comparing a word against one of them also
     * matches the other.
     */
    String CLIENT_CREDENTIALS_MODE_BASIC = "Basic";
    String CLIENT_CREDENTIALS_MODE_URL = "URL";
    String[] CLIENT_CREDENTIALS_MODE_VALUES =
        new String[] {CLIENT_CREDENTIALS_MODE_ALL, CLIENT_CREDENTIALS_MODE_BASIC, CLIENT_CREDENTIALS_MODE_URL};

    /**
     * All is 0, Basic 1 and URL 2, as in CLIENT_CREDENTIALS_MODE_VALUES;
     * CLIENT_CREDENTIALS_MODE_VALUES[1] is "Basic".
     */
    int CLIENT_CREDENTIALS_MODE_ALL_INDEX = 0;
    int CLIENT_CREDENTIALS_MODE_BASIC_INDEX = 1;
    int CLIENT_CREDENTIALS_MODE_URL_INDEX = 2;
    String CLIENT_HOSTNAME = "clienthostname";
    String CLIENT_ID = "clientid";
    String CLIENT_SECRET = "clientsecret";
    String CLIENT_USER = "clientuser";
    String CONFIG_OPTIONS = "configoptions";
    String CONNECTION_RETRY_COUNT = "connectionretrycount";
    String CONNECTION_RETRY_DELAY = "connectionretrydelay";
    String CONVERT_NULL = "convertnull";
    String CREATE_MAP = "createmap";
    /**
     * These OPTION_ names carry no property name in them; createMapNames below refers to their
     * array.
     */
    String OPTION_NOT_EXIST = "NotExist";
    String OPTION_FORCE_NEW = "ForceNew";
    String OPTION_NO = "No";
    String OPTION_SESSION = "Session";
    String OPTION_ON_CHANGE = "OnChange";
    String[] OPTION_VALUES =
        new String[] {OPTION_NOT_EXIST, OPTION_FORCE_NEW, OPTION_NO, OPTION_SESSION, OPTION_ON_CHANGE};
    /**
     * The createmap names by the index a createmap value is held as.
     */
    String[] createMapNames = OPTION_VALUES;
    /**
     * createMapNames is the same array object as OPTION_VALUES, not a copy, so these indexes serve
     * both names. For example, createMapNames[OPTION_SESSION_INDEX] is "Session", at position 3.
     */
    int OPTION_NOT_EXIST_INDEX = 0;
    int OPTION_FORCE_NEW_INDEX = 1;
    int OPTION_NO_INDEX = 2;
    int OPTION_SESSION_INDEX = 3;
    int OPTION_ON_CHANGE_INDEX = 4;
    String CRYPTO_PROTOCOL_VERSION = "cryptoprotocolversion";
    String D2C_DATASTORE_ID = "d2cdatastoreid";
    String DATABASE_NAME = "databasename";
    String DATASOURCE_NAME = "datasourcename";
    /**
     * These seventeen keys share the dotted prefix "ddtdbg."; no other key here contains a dot, so
     * a prefix check on "ddtdbg." picks out exactly this group.
     */
    String DDTDBG_JIT_ALERT_ERRORS = "ddtdbg.jitalerterrors";
    String DDTDBG_JIT_ALERT_EXCEPTIONS = "ddtdbg.jitalertexceptions";
    String DDTDBG_JIT_BYTES_PER_LINE = "ddtdbg.jitbytesperline";
    String DDTDBG_JIT_ENABLE = "ddtdbg.jitenable";
    String DDTDBG_JIT_LOG_LEVEL = "ddtdbg.jitloglevel";
    String DDTDBG_JIT_MAXBYTES = "ddtdbg.jitmaxbytes";
    String DDTDBG_JIT_MAXELEMENTS = "ddtdbg.jitmaxelements";
    String DDTDBG_PROTOCOL_TRACE_EBCDIC = "ddtdbg.protocoltraceebcdic";
    String DDTDBG_PROTOCOL_TRACE_ENABLE = "ddtdbg.protocoltraceenable";
    String DDTDBG_PROTOCOL_TRACE_FILE = "ddtdbg.protocoltracefile";
    String DDTDBG_PROTOCOL_TRACE_LOCATION = "ddtdbg.protocoltracelocation";
    String DDTDBG_PROTOCOL_TRACE_MAX_BYTES = "ddtdbg.protocoltracemaxbytes";
    String DDTDBG_PROTOCOL_TRACE_MAX_LINE = "ddtdbg.protocoltracemaxline";
    String DDTDBG_PROTOCOL_TRACE_PREFIX = "ddtdbg.protocoltraceprefix";
    String DDTDBG_PROTOCOL_TRACE_SCOPE = "ddtdbg.protocoltracescope";
    String DDTDBG_PROTOCOL_TRACE_SCOPE_EXIT = "ddtdbg.protocoltracescopeexit";
    String DDTDBG_PROTOCOL_TRACE_SHOW_TIME = "ddtdbg.protocoltraceshowtime";
    String DEBUG_PLAYBACK = "debugplayback";
    String DEBUG_RECORD = "debugrecord";
    String DECIMAL_ROUNDING_METHOD = "decimalroundingmethod";
    /**
     * Keep and Error repeat the strings of the binary truncation words, but their positions differ
     * by set: Error is 2 in BINARY_TRUNCATION_VALUES and 3 here. An index therefore only means
     * something together with its own array.
     */
    String DECIMAL_ROUNDING_KEEP = "Keep";
    String DECIMAL_ROUNDING_ROUND = "Round";
    String DECIMAL_ROUNDING_TRUNCATE = "Truncate";
    String DECIMAL_ROUNDING_ERROR = "Error";
    String[] DECIMAL_ROUNDING_VALUES = new String[] {DECIMAL_ROUNDING_KEEP, DECIMAL_ROUNDING_ROUND,
        DECIMAL_ROUNDING_TRUNCATE, DECIMAL_ROUNDING_ERROR};
    /**
     * Keep 0, Round 1, Truncate 2, Error 3; DECIMAL_ROUNDING_VALUES[DECIMAL_ROUNDING_ROUND_INDEX]
     * is "Round".
     */
    int DECIMAL_ROUNDING_KEEP_INDEX = 0;
    int DECIMAL_ROUNDING_ROUND_INDEX = 1;
    int DECIMAL_ROUNDING_TRUNCATE_INDEX = 2;
    int DECIMAL_ROUNDING_ERROR_INDEX = 3;
    String DEFAULT_QUERY_OPTIONS = "defaultqueryoptions";
    String DESCRIPTION = "description";
    String DOMAIN = "domain";
    String ENABLE_BULK_LOAD = "enablebulkload";
    String ENCRYPTION_METHOD = "encryptionMethod";
    /**
     * This holds the same "SSL" as AUTH_SSL; in ENCRYPTION_VALUES SSL is index 0 and NoEncryption
     * index 1.
     */
    String ENCRYPTION_SSL = "SSL";
    String ENCRYPTION_NONE = "NoEncryption";
    String[] ENCRYPTION_VALUES = new String[] {ENCRYPTION_SSL, ENCRYPTION_NONE};

    int ENCRYPTION_SSL_INDEX = 0;
    int ENCRYPTION_NONE_INDEX = 1;
    String ENFORCE_DECIMAL_DOUBLE_ROUNDING = "enforcedecimaldoublerounding";
    String EXTENDED_OPTIONS = "extendedoptions";

    String FAILOVER_GRANULARITY = "failovergranularity";
    String FAILOVER_GRANULARITY_NON_ATOMIC = "NonAtomic";
    String FAILOVER_GRANULARITY_ATOMIC = "Atomic";
    String FAILOVER_GRANULARITY_ATOMIC_WITH_REPOSITIONING = "AtomicWithRepositioning";
    String FAILOVER_GRANULARITY_DISABLE_INTEGRITY_CHECK = "DisableIntegrityCheck";
    String[] FAILOVER_GRANULARITY_VALUES = new String[] {FAILOVER_GRANULARITY_NON_ATOMIC,
        FAILOVER_GRANULARITY_ATOMIC, FAILOVER_GRANULARITY_ATOMIC_WITH_REPOSITIONING,
        FAILOVER_GRANULARITY_DISABLE_INTEGRITY_CHECK};

    /**
     * The four indexes follow the array: FAILOVER_GRANULARITY_VALUES[2] is
     * "AtomicWithRepositioning", matching FAILOVER_GRANULARITY_ATOMIC_WITH_REPOSITIONING_INDEX.
     */
    int FAILOVER_GRANULARITY_NON_ATOMIC_INDEX = 0;
    int FAILOVER_GRANULARITY_ATOMIC_INDEX = 1;
    int FAILOVER_GRANULARITY_ATOMIC_WITH_REPOSITIONING_INDEX = 2;
    int FAILOVER_GRANULARITY_DISABLE_INTEGRITY_CHECK_INDEX = 3;
    String FAILOVER_MODE = "failovermode";
    String FAILOVER_MODE_CONNECT = "Connect";
    String FAILOVER_MODE_EXTENDED = "Extended";
    String FAILOVER_MODE_SELECT = "Select";
    String[] FAILOVER_MODE_VALUES =
        new String[] {FAILOVER_MODE_CONNECT, FAILOVER_MODE_EXTENDED, FAILOVER_MODE_SELECT};

    /**
     * Connect, Extended and Select take positions 0, 1 and 2 in FAILOVER_MODE_VALUES.
     */
    int FAILOVER_MODE_CONNECT_INDEX = 0;
    int FAILOVER_MODE_EXTENDED_INDEX = 1;
    int FAILOVER_MODE_SELECT_INDEX = 2;
    String FAILOVER_PRECONNECT = "failoverpreconnect";
    String FETCH_SIZE = "fetchsize";
    String GSS_CREDENTIALS = "gsscredentials";
    String HOST_NAME_IN_CERTIFICATE = "hostNameInCertificate";
    String HTTP_CACHE_SHARE = "httpcacheshare";
    String HTTP_CACHE_SIZE = "httpcachesize";
    String HTTP_CACHE_TIMEOUT = "httpcachetimeout";
    String IMPORT_STATEMENT_POOL = "importstatementpool";
    String INITIALIZATION_STRING = "initializationstring";
    String INITIAL_POOL_SIZE = "initialpoolsize";
    String INJECT_IN_CLAUSE = "injectinclause";
    String INSENSITIVE_RESULT_SET_BUFFER_SIZE = "insensitiveresultsetbuffersize";
    String IN_VALUES_LIMIT = "invalueslimit";
    String IS_TLS_TUNNEL = "istlstunnel";
    String JAVA_DOUBLE_TO_STRING = "javadoubletostring";
    String JDBC_BEHAVIOR = "jdbcbehavior";
    String KEY_PASSWORD = "keypassword";
    String KEY_STORE = "keystore";
    String KEY_STORE_PASSWORD = "keystorepassword";
    String LOAD_BALANCING = "loadbalancing";
    String LOAD_LIBRARY_PATH = "loadlibrarypath";
    String LOG_CONFIG_FILE = "logconfigfile";
    String LOGIN_CONFIG_NAME = "loginConfigName";
    /**
     * loginTimeout is camel case while logintimeoutinterrupt just below is all lowercase, so the
     * two keys differ in case as well as in length.
     */
    String LOGIN_TIMEOUT = "loginTimeout";
    String LOGIN_TIMEOUT_INTERRUPT = "logintimeoutinterrupt";
    String LOGOFF_URI = "logoffuri";
    String MAX_IDLE_TIME = "maxidletime";
    String MAX_POOLED_STATEMENTS = "maxpooledstatements";
    String MAX_POOL_SIZE = "maxpoolsize";
    String MIN_POOL_SIZE = "minpoolsize";
    String OAUTH_CODE = "oauthcode";
    String PASSWORD = "password";
    String PORT_NUMBER = "portnumber";
    String PRE_EXECUTE_CORRELATED = "preexecutecorrelated";
    String PROGRAM_ID = "programid";
    String PROPERTY_CYCLE = "propertycycle";
    String PROXY_HOST = "proxyhost";
    String PROXY_PASSWORD = "proxypassword";
    String PROXY_PORT = "proxyport";
    String PROXY_USER = "proxyuser";
    String QUERY_TIMEOUT = "querytimeout";
    String RANDOM_GENERATOR = "randomgenerator";
    String RANDOM_GENERATOR_RANDOM = "Random";
    String RANDOM_GENERATOR_SECURE_RANDOM = "SecureRandom";
    /**
     * Random is at 0 and SecureRandom at 1; SECURE_RANDOM_ALGORITHM further down is a separate
     * key, not one of these words.
     */
    String[] RANDOM_GENERATOR_VALUES = new String[] {RANDOM_GENERATOR_RANDOM, RANDOM_GENERATOR_SECURE_RANDOM};
    int RANDOM_GENERATOR_RANDOM_INDEX = 0;
    int RANDOM_GENERATOR_SECURE_RANDOM_INDEX = 1;
    String READ_AHEAD = "readahead";
    String READ_ONLY = "readonly";
    String RECORD_REST_EVENTS = "recordrestevents";
    String REDIRECT_URI = "redirecturi";
    String REFRESH_DIRTY_CACHE = "refreshdirtycache";
    String REFRESH_SCHEMA = "refreshschema";
    String REFRESH_TOKEN = "refreshtoken";
    String REGISTER_STATEMENT_POOL_MONITOR_MBEAN = "registerstatementpoolmonitormbean";
    String RESULT_SET_METADATA_OPTIONS = "resultsetmetadataoptions";
    String ROLE_NAME = "rolename";
    String SCHEMA_MAP = "schemamap";
    String SCHEMA_VIEW = "schemaview";
    String SCHEMA_VIEW_BOTH = "Both";
    String SCHEMA_VIEW_NATIVE = "Native";
    String SCHEMA_VIEW_NORMALIZED = "Normalized";
    String[] SCHEMA_VIEW_VALUES = new String[] {SCHEMA_VIEW_BOTH, SCHEMA_VIEW_NATIVE, SCHEMA_VIEW_NORMALIZED};

    /**
     * Both, Native and Normalized take positions 0 to 2 in SCHEMA_VIEW_VALUES.
     */
    int SCHEMA_VIEW_BOTH_INDEX = 0;
    int SCHEMA_VIEW_NATIVE_INDEX = 1;
    int SCHEMA_VIEW_NORMALIZED_INDEX = 2;
    String SCOPE = "scope";
    String SECURE_RANDOM_ALGORITHM = "securerandomalgorithm";
    String SECURITY_TOKEN = "securitytoken";
    String SERVER_NAME = "servername";
    String SERVER_PATH = "serverpath";
    String SERVICE_PRINCIPAL_NAME = "servicePrincipalName";
    String SPY_ATTRIBUTES = "spyattributes";
    String STMT_CALL_LIMIT = "stmtcalllimit";
    String STMT_CALL_LIMIT_BEHAVIOR = "stmtcalllimitbehavior";

    /**
     * These two words sit between STMT_CALL_LIMIT_BEHAVIOR and its array, with ReturnResults at
     * index 0 and ErrorAlways at 1.
     */
    String STMT_CALL_LIMIT_RETURN_RESULTS = "ReturnResults";
    String STMT_CALL_LIMIT_ERROR_ALWAYS = "ErrorAlways";
    String[] STMT_CALL_LIMIT_BEHAVIOR_VALUES =
        new String[] {STMT_CALL_LIMIT_RETURN_RESULTS, STMT_CALL_LIMIT_ERROR_ALWAYS};

    int STMT_CALL_LIMIT_RETURN_RESULTS_INDEX = 0;
    int STMT_CALL_LIMIT_ERROR_ALWAYS_INDEX = 1;
    String STRING_TRUNCATION_METHOD = "stringtruncationmethod";
    String STRING_TRUNCATION_KEEP = "Keep";
    String STRING_TRUNCATION_AS_NULL = "AsNull";
    String STRING_TRUNCATION_TRUNCATE = "Truncate";
    String STRING_TRUNCATION_ERROR = "Error";
    /**
     * This is the only truncation set with four words: Truncate at 2 pushes Error to 3, while in
     * BINARY_TRUNCATION_VALUES Error is 2. AsNull is 1 in both sets.
     */
    String[] STRING_TRUNCATION_VALUES = new String[] {STRING_TRUNCATION_KEEP, STRING_TRUNCATION_AS_NULL,
        STRING_TRUNCATION_TRUNCATE, STRING_TRUNCATION_ERROR};
    int STRING_TRUNCATION_KEEP_INDEX = 0;
    int STRING_TRUNCATION_AS_NULL_INDEX = 1;
    int STRING_TRUNCATION_TRUNCATE_INDEX = 2;
    int STRING_TRUNCATION_ERROR_INDEX = 3;
    String TIME_LITERAL_DEFAULT_TIME_ZONE = "timeliteraldefaulttimezone";
    String TIME_ZONE_UTC = "UTC";
    String TIME_ZONE_LOCAL = "Local";
    /**
     * UTC is at 0 and Local at 1; the TIME_ZONE_ names carry no property name, and they sit next
     * to TIME_LITERAL_DEFAULT_TIME_ZONE.
     */
    String[] TIME_ZONE_VALUES = new String[] {TIME_ZONE_UTC, TIME_ZONE_LOCAL};
    int TIME_ZONE_UTC_INDEX = 0;
    int TIME_ZONE_LOCAL_INDEX = 1;
    String TIMESTAMP_FACTOR = "timestampfactor";
    String TOKEN_URI = "tokenuri";
    String TRANSACTION_MODE = "transactionmode";
    String TRANSACTION_MODE_BATCH_EMULATED = "BatchEmulated";
    String TRANSACTION_MODE_IGNORE = "Ignore";
    String TRANSACTION_MODE_NO_TRANSACTIONS = "NoTransactions";
    String TRANSACTION_MODE_FULL = "Full";
    String[] TRANSACTION_MODE_VALUES = new String[] {TRANSACTION_MODE_BATCH_EMULATED, TRANSACTION_MODE_IGNORE,
        TRANSACTION_MODE_NO_TRANSACTIONS, TRANSACTION_MODE_FULL};

    /**
     * BatchEmulated, Ignore, NoTransactions and Full map to 0 to 3;
     * TRANSACTION_MODE_VALUES[TRANSACTION_MODE_FULL_INDEX] is "Full".
     */
    int TRANSACTION_MODE_BATCH_EMULATED_INDEX = 0;
    int TRANSACTION_MODE_IGNORE_INDEX = 1;
    int TRANSACTION_MODE_NO_TRANSACTIONS_INDEX = 2;
    int TRANSACTION_MODE_FULL_INDEX = 3;
    String TRUST_STORE = "truststore";
    String TRUST_STORE_PASSWORD = "truststorepassword";
    String USER = "user";
    String USE_SYSTEM_PROXY_OPTIONS = "usesystemproxyoptions";
    String VALIDATE_IS_CLOSED = "validateisclosed";
    String VALIDATE_SERVER_CERTIFICATE = "validateservercertificate";
    String WORKAROUNDS = "workarounds";
    String WS_FETCH_SIZE = "wsfetchsize";
    String WS_POOL_SIZE = "wspoolsize";
    String WS_RETRY_COUNT = "wsretrycount";
    String WS_TIMEOUT = "wstimeout";

}
