/*
 * Builds the catalog of connection properties and the sign-in choices for a Google BigQuery JDBC
 * connection. A private constructor runs once, when defaultInstance is created, and registers each
 * property on the property set supplied by BasePropertyProvider. Each registration gives a name, a
 * short key or null, an integer argument, a default, bounds for numeric and string types, and an
 * optional rule object. Enum properties take their allowed values either from arrays declared here
 * or from arrays inherited from a supertype. The public constants hold keys, defaults, bounds and
 * value arrays, and some of them feed those registrations. getAuthMethods builds a fresh pair of
 * schemes whose names match the non-null entries of authenticationMethodValues, the value set of
 * the AuthenticationMethod property.
 */
package dratalix.jdbc.googlebigquery.adapter;

import dratalix.phoenix6_00_1096.api.auth.AuthParam;
import dratalix.phoenix6_00_1096.api.auth.AuthScheme;
import dratalix.phoenix6_00_1096.api.auth.OAuth2Authentication;
import dratalix.phoenix6_00_1096.api.props.BasePropertyProvider;
import dratalix.phoenix6_00_1096.api.props.DebugPathNormalizer;
import dratalix.phoenix6_00_1096.api.props.DefaultValueRule;
import dratalix.phoenix6_00_1096.api.props.LogLevelRule;
import dratalix.phoenix6_00_1096.api.props.MandatoryRule;
import dratalix.phoenix6_00_1096.api.props.ZeroDefaultRule;

/**
 * The constructor is private, so defaultInstance is the only instance this code creates; all
 * configuration lives in the base class's property set, which that constructor fills in.
 */
public class GoogleBigQuerySessionTemplate
    extends BasePropertyProvider
{
    public static final String emptyString = "";

    public static final String allowLargeResultsKey = "AllowLargeResults";

    public static final boolean allowLargeResultsDefault = false;

    public static final String AUTHENTICATION_METHOD = "AuthenticationMethod";

    /**
     * Position of "OAuth2" in authenticationMethodValues; keep it equal to that entry's index if
     * the array is edited.
     */
    public static final int oauth2Index = 25;

    /**
     * Position of "ServiceAccount", the last entry of authenticationMethodValues, so that array
     * has this value plus one slots, 30.
     */
    public static final int serviceAccountIndex = 29;

    // Indexed by authentication method code: OAuth2 at 25, ServiceAccount at 29.
    public static final String[] authenticationMethodValues = new String[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, "OAuth2", null, null, null, "ServiceAccount"};

    /**
     * Same text as the AuthenticationMethod default set in the constructor and as the name of the
     * first scheme returned by getAuthMethods.
     */
    public static final String oauth2MethodName = "OAuth2";

    public static final String keepMode = "Keep";

    /**
     * Read by the constructor as the bulkloadbatchsize default, within bounds 0 to
     * Integer.MAX_VALUE.
     */
    public static final int bulkLoadBatchSizeDefault = 10000;

    public static final int catalogOptionsDefault = 2;

    /**
     * Read by the constructor as the connectionretrycount default; connectionretrydelay takes its
     * default from the next constant in the same way.
     */
    public static final int connectionRetryCountDefault = 5;

    public static final int connectionRetryDelayDefault = 1;

    public static final boolean convertNullDefault = true;

    /**
     * Allowed values of createmap, whose default "NotExist" is the first entry. The last element
     * is null, so the array has five slots for four names, and a lookup at the fifth position
     * yields null.
     */
    public static final String[] CREATE_MAP__ARRAY = new String[] {"NotExist", "ForceNew", "No", "Session", null};

    public static final String createMapNotExist = "NotExist";

    public static final String datasetKey = "Dataset";

    public static final boolean disabledFlagOne = false;

    public static final boolean disabledFlagTwo = false;

    public static final boolean disabledFlagThree = false;

    public static final String defaultEmptyText = "";

    public static final int zeroIntOne = 0;

    public static final int zeroIntTwo = 0;

    public static final String defaultEmptyTextTwo = "";

    public static final boolean disabledFlagFour = false;

    public static final boolean disabledFlagFive = false;

    public static final boolean disabledFlagSix = false;

    public static final String roundMode = "Round";

    public static final String sslMode = "SSL";

    public static final boolean enabledFlagOne = true;

    public static final String nonAtomicMode = "NonAtomic";

    public static final int hundredCount = 100;

    public static final boolean disabledFlagSeven = false;

    public static final long zeroLongOne = 0L;

    public static final long zeroLongTwo = 0L;

    /**
     * Upper bound for httpcachesize, whose range starts at 0 with default 0L; it must be a long
     * because it exceeds Integer.MAX_VALUE.
     */
    public static final long httpCacheSizeMax = 137438953472L;

    public static final int zeroIntThree = 0;

    /**
     * Upper bound for httpcachetimeout, which is registered with a null default.
     */
    public static final int httpCacheTimeoutMax = 3600;

    public static final boolean disabledFlagEight = false;

    public static final int insensitiveBufferSize = 2048;

    public static final int hundredCountTwo = 100;

    public static final int zeroIntFour = 0;

    public static final int oneIntOne = 1;

    public static final int zeroIntFive = 0;

    public static final int oneIntTwo = 1;

    public static final String jobTimeoutKey = "JobTimeout";

    public static final long zeroLongThree = 0L;

    public static final long zeroLongFour = 0L;

    /**
     * Upper bound for JobTimeout, a long because it exceeds Integer.MAX_VALUE; the range starts at
     * 0 and the default 0L sits at its bottom.
     */
    public static final long jobTimeoutMax = 2678399999L;

    public static final String jsonFormatKey = "JSONFormat";

    public static final String rawFormat = "Raw";

    public static final String prettyFormat = "Pretty";

    public static final String keyValueFormat = "KeyValue";

    public static final String unsafeFormat = "Unsafe";

    public static final int zeroIntSix = 0;

    public static final int oneIntThree = 1;

    public static final int twoInt = 2;

    public static final int threeInt = 3;

    /**
     * Allowed values of JSONFormat, whose default "Raw" is the first entry; zeroIntSix through
     * threeInt above equal the positions 0 to 3 of Raw, Pretty, KeyValue and Unsafe here.
     */
    public static final String[] formatValues = new String[] {"Raw", "Pretty", "KeyValue", "Unsafe"};

    public static final String rawFormatDefault = "Raw";

    public static final String kmsKeyNameKey = "KMSKeyName";

    public static final String legacyDatasetKey = "LegacyDataset";

    public static final String queriesDefault = "_queries_";

    public static final String legacyTableKey = "LegacyTable";

    public static final String sqlDefault = "_sql_*";

    public static final String LOCATION = "Location";

    public static final String loggingConfigFileName = "ddlogging.properties";

    public static final int zeroIntSeven = 0;

    public static final int zeroIntEight = 0;

    /**
     * Equals the upper bound the constructor gives loginTimeout.
     */
    public static final int secondsPerDay = 86400;

    public static final int zeroIntNine = 0;

    public static final int zeroIntTen = 0;

    public static final int twoIntTwo = 2;

    public static final String maximumBillingTierKey = "MaximumBillingTier";

    public static final int zeroIntEleven = 0;

    public static final String maximumBytesBilledKey = "MaximumBytesBilled";

    public static final long zeroLongFive = 0L;

    public static final int zeroIntTwelve = 0;

    public static final int zeroIntThirteen = 0;

    /**
     * Equals the upper bound the constructor gives both portnumber and proxyport.
     */
    public static final int portMax = 65535;

    public static final boolean disabledFlagNine = false;

    public static final String projectKey = "Project";

    public static final int zeroIntFourteen = 0;

    public static final int portMaxTwo = 65535;

    public static final String secureRandomName = "SecureRandom";

    public static final int zeroIntFifteen = 0;

    public static final int hundredCountThree = 100;

    public static final boolean disabledFlagTen = false;

    public static final boolean enabledFlagTwo = true;

    public static final boolean disabledFlagEleven = false;

    public static final String refreshSchemaForDdlKey = "RefreshSchemaForDDL";

    public static final boolean enabledFlagThree = true;

    public static final String nativeSchemaView = "Native";

    /**
     * Upper bound passed for the scope string property, whose lower bound is 1 rather than the 0
     * every other string property here uses.
     */
    public static final int scopeMax = 61440;

    public static final String serviceAccountEmailKey = "ServiceAccountEmail";

    public static final String serviceAccountPrivateKeyKey = "ServiceAccountPrivateKey";

    public static final String errorAlwaysMode = "ErrorAlways";

    public static final String truncateMode = "Truncate";

    public static final String syntaxKey = "Syntax";

    public static final String standardSyntax = "Standard";

    public static final String legacySyntax = "Legacy";

    public static final int zeroIntSixteen = 0;

    public static final int oneIntFour = 1;

    /**
     * Allowed values of Syntax, default "Standard"; zeroIntSixteen and oneIntFour equal the
     * positions of Standard and Legacy here.
     */
    public static final String[] syntaxValues = new String[] {"Standard", "Legacy"};

    public static final String standardSyntaxDefault = "Standard";

    public static final String localTimezone = "Local";

    public static final long zeroLongSix = 0L;

    /**
     * Lower bound of timestampfactor, the negation of maxTimestampFactor, so the range is
     * symmetric about the default 0L.
     */
    public static final long minTimestampFactor = -1000000000L;

    public static final long maxTimestampFactor = 1000000000L;

    public static final String noTransactionsMode = "NoTransactions";

    public static final String useQueryCacheKey = "UseQueryCache";

    public static final boolean enabledFlagFour = true;

    public static final boolean enabledFlagFive = true;

    public static final boolean enabledFlagSix = true;

    /**
     * Equals the wsfetchsize default.
     */
    public static final int millionCount = 1000000;

    public static final int oneIntFive = 1;

    public static final int maxInt = 2147483647;

    public static final int oneIntSix = 1;

    public static final int zeroIntSeventeen = 0;

    public static final int thousandCount = 1000;

    public static final int zeroIntEighteen = 0;

    /**
     * Equals the wstimeout default.
     */
    public static final int twoMinutes = 120;

    public static final int zeroIntNineteen = 0;

    /**
     * Upper bound of wstimeout.
     */
    public static final int wstimeoutMax = 2147483;

    /**
     * Declared after the array constants because static initializers run in textual order. The
     * constructor reads authenticationMethodValues, CREATE_MAP__ARRAY, formatValues and
     * syntaxValues, which are not compile-time constants, and it would see them as null if this
     * instance were built first.
     */
    public static final GoogleBigQuerySessionTemplate defaultInstance = new GoogleBigQuerySessionTemplate();

    /**
     * Each add call takes the property name, a short key or null and an integer argument. Boolean
     * and enum calls then take a default, with enum calls also taking a value array. Integer, long
     * and string calls take a default plus a minimum and maximum. Every call ends with a rule
     * object or null.
     */
    private GoogleBigQuerySessionTemplate()
    {
      // Passes the base class a fully qualified class name before any property is added; every
      // later call goes through the getProperties() the base class supplies.
      super("dratalix.jdbc.googlebigquery.GoogleBigQueryLocal");
      // _userhash has no short key, starts as the empty string, and is the only property given
      // BasePropertyProvider.UserHashUpdater.INSTANCE as its rule.
      this.getProperties().addStringProperty("_userhash", null, 9, "", 0, Integer.MAX_VALUE, BasePropertyProvider.UserHashUpdater.INSTANCE);
      // Secret properties take only a name, short key, integer argument and rule, with no default
      // or bounds; accesstoken also has no rule.
      this.getProperties().addSecretProperty("accesstoken", "atok", 0, null);
      this.getProperties().addStringProperty("accountinginfo", "ai", 8, null, 0, Integer.MAX_VALUE, null);
      // Properties registered through constants keep the constants' mixed case, while most names
      // written as literals are lowercase; the names are passed exactly as written.
      this.getProperties().addBooleanProperty(allowLargeResultsKey, "alrs", 0, Boolean.valueOf(false), null);
      this.getProperties().addStringProperty("alternateservers", "asrv", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty("applicationname", "an", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty("authheader", "ah", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty("authparam", "ap", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty("authuri", "o2au", 8, null, 0, Integer.MAX_VALUE, null);
      // A null default, unlike the explicit Boolean.valueOf(false) given to other booleans,
      // registers the property with no default value.
      this.getProperties().addBooleanProperty("batchperformanceworkaround", "bpw", 8, null, null);
      // BINARY_TRUNCATION_VALUES is neither declared nor imported here, so it comes from a
      // supertype; the default "Keep" equals keepMode.
      this.getProperties().addEnumProperty("binarytruncationmethod", "btm", 11, "Keep", BINARY_TRUNCATION_VALUES, null);
      this.getProperties().addIntegerProperty("bulkloadbatchsize", "blbs", 8, Integer.valueOf(bulkLoadBatchSizeDefault), 0, Integer.MAX_VALUE, null);
      this.getProperties().addBooleanProperty("catalogincludessynonyms", "cis", 8, null, null);
      this.getProperties().addIntegerProperty("catalogoptions", "co", 8, Integer.valueOf(catalogOptionsDefault), 0, Integer.MAX_VALUE, null);
      // An enum with a null default, drawing its values from another array inherited from a
      // supertype.
      this.getProperties().addEnumProperty("clientcredentialsmode", "clcm", 9, null, CLIENT_CREDENTIALS_MODE_VALUES, null);
      this.getProperties().addStringProperty("clienthostname", "chn", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addSecretProperty("clientid", "cid", 1, null);
      this.getProperties().addSecretProperty("clientsecret", "clse", 1, null);
      this.getProperties().addStringProperty("clientuser", "cu", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty("configoptions", "cfgo", 0, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addIntegerProperty("connectionretrycount", "crc", 8, Integer.valueOf(connectionRetryCountDefault), 0, Integer.MAX_VALUE, null);
      this.getProperties().addIntegerProperty("connectionretrydelay", "crd", 8, Integer.valueOf(connectionRetryDelayDefault), 0, Integer.MAX_VALUE, null);
      this.getProperties().addBooleanProperty("convertnull", "cn", 8, Boolean.valueOf(true), null);
      this.getProperties().addEnumProperty("createmap", "cm", 0, "NotExist", CREATE_MAP__ARRAY, null);
      this.getProperties().addStringProperty("cryptoprotocolversion", "cpv", 8, null, 0, Integer.MAX_VALUE, null);
      // Like _userhash, user and the ddtdbg entries, d2cdatastoreid is registered without a short
      // key.
      this.getProperties().addIntegerProperty("d2cdatastoreid", null, 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty("databasename", "db", 3, null, 0, Integer.MAX_VALUE, DefaultValueRule.INSTANCE);
      // Dataset is the only property checked by GoogleBigQueryDatasetValidator, and it has no
      // default.
      this.getProperties().addStringProperty(datasetKey, "ds", 0, null, 0, Integer.MAX_VALUE, GoogleBigQueryDatasetValidator.INSTANCE);
      // The ddtdbg.jit entries default to null, while the ddtdbg.protocoltrace entries below get
      // explicit false, empty-string or zero defaults.
      this.getProperties().addStringProperty("ddtdbg.jitalerterrors", null, 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty("ddtdbg.jitalertexceptions", null, 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addIntegerProperty("ddtdbg.jitbytesperline", null, 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addBooleanProperty("ddtdbg.jitenable", null, 8, null, null);
      this.getProperties().addStringProperty("ddtdbg.jitloglevel", null, 8, null, 0, Integer.MAX_VALUE, LogLevelRule.INSTANCE);
      this.getProperties().addIntegerProperty("ddtdbg.jitmaxbytes", null, 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addIntegerProperty("ddtdbg.jitmaxelements", null, 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addBooleanProperty("ddtdbg.protocoltraceebcdic", null, 8, Boolean.valueOf(false), null);
      this.getProperties().addBooleanProperty("ddtdbg.protocoltraceenable", null, 8, Boolean.valueOf(false), null);
      this.getProperties().addBooleanProperty("ddtdbg.protocoltracefile", null, 8, Boolean.valueOf(false), null);
      this.getProperties().addStringProperty("ddtdbg.protocoltracelocation", null, 8, "", 0, Integer.MAX_VALUE, null);
      this.getProperties().addIntegerProperty("ddtdbg.protocoltracemaxbytes", null, 8, Integer.valueOf(0), 0, Integer.MAX_VALUE, null);
      this.getProperties().addIntegerProperty("ddtdbg.protocoltracemaxline", null, 8, Integer.valueOf(0), 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty("ddtdbg.protocoltraceprefix", null, 8, "", 0, Integer.MAX_VALUE, null);
      this.getProperties().addBooleanProperty("ddtdbg.protocoltracescope", null, 8, Boolean.valueOf(false), null);
      this.getProperties().addBooleanProperty("ddtdbg.protocoltracescopeexit", null, 8, Boolean.valueOf(false), null);
      this.getProperties().addBooleanProperty("ddtdbg.protocoltraceshowtime", null, 8, Boolean.valueOf(false), null);
      // The same static rule object is passed wherever it is named, so
      // DebugPathNormalizer.INSTANCE serves both debugplayback and debugrecord.
      this.getProperties().addStringProperty("debugplayback", "dbgplayback", 8, null, 0, Integer.MAX_VALUE, DebugPathNormalizer.INSTANCE);
      this.getProperties().addStringProperty("debugrecord", "dbgrecord", 0, null, 0, Integer.MAX_VALUE, DebugPathNormalizer.INSTANCE);
      this.getProperties().addEnumProperty("decimalroundingmethod", "drm", 11, "Round", DECIMAL_ROUNDING_VALUES, null);
      // The only map property; both its default and its rule are null.
      this.getProperties().addMapProperty("defaultqueryoptions", "dqo", 8, null, null);
      this.getProperties().addStringProperty("description", "desc", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty("domain", "dom", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addBooleanProperty("enablebulkload", "ebl", 8, null, null);
      // The default "SSL" equals sslMode, and the allowed values come from a supertype's array.
      this.getProperties().addEnumProperty("encryptionMethod", "em", 11, "SSL", ENCRYPTION_VALUES, null);
      this.getProperties().addBooleanProperty("enforcedecimaldoublerounding", "eddr", 8, Boolean.valueOf(true), null);
      this.getProperties().addEnumProperty("failovergranularity", "fg", 8, "NonAtomic", FAILOVER_GRANULARITY_VALUES, null);
      this.getProperties().addEnumProperty("failovermode", "fm", 8, null, FAILOVER_MODE_VALUES, null);
      this.getProperties().addBooleanProperty("failoverpreconnect", "fp", 8, null, null);
      // fetchsize defaults to 100 and allows 0, with ZeroDefaultRule attached; wsfetchsize and
      // wspoolsize use the same rule.
      this.getProperties().addIntegerProperty("fetchsize", "fs", 0, Integer.valueOf(100), 0, Integer.MAX_VALUE, ZeroDefaultRule.INSTANCE);
      this.getProperties().addStringProperty("gsscredentials", "gss", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty("hostNameInCertificate", "hnic", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addBooleanProperty("httpcacheshare", "hcsh", 9, Boolean.valueOf(false), null);
      // The bounds are long literals and the default is Long.valueOf(0L), matching the long type
      // of this property.
      this.getProperties().addLongProperty("httpcachesize", "hcsz", 9, Long.valueOf(0L), 0L, httpCacheSizeMax, null);
      this.getProperties().addIntegerProperty("httpcachetimeout", "hcto", 9, null, 0, httpCacheTimeoutMax, null);
      this.getProperties().addStringProperty("importstatementpool", "isp", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty("initializationstring", "is", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addIntegerProperty("initialpoolsize", "inps", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addBooleanProperty("injectinclause", "inc", 8, Boolean.valueOf(false), null);
      this.getProperties().addIntegerProperty("insensitiveresultsetbuffersize", "irsb", 8, Integer.valueOf(insensitiveBufferSize), 0, Integer.MAX_VALUE, null);
      this.getProperties().addIntegerProperty("invalueslimit", "ivl", 8, Integer.valueOf(100), 0, Integer.MAX_VALUE, null);
      this.getProperties().addBooleanProperty("istlstunnel", "tlst", 8, null, null);
      this.getProperties().addBooleanProperty("javadoubletostring", "jd2s", 8, null, null);
      // jdbcbehavior only accepts 0 or 1 and defaults to 1, the top of its range.
      this.getProperties().addIntegerProperty("jdbcbehavior", "jb", 8, Integer.valueOf(1), 0, 1, null);
      this.getProperties().addLongProperty(jobTimeoutKey, "jto", 0, Long.valueOf(0L), 0L, jobTimeoutMax, null);
      // The default "Raw" must remain an entry of formatValues.
      this.getProperties().addEnumProperty(jsonFormatKey, "jf", 0, "Raw", formatValues, null);
      this.getProperties().addSecretProperty("keypassword", "kp", 9, null);
      this.getProperties().addStringProperty("keystore", "ks", 11, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addSecretProperty("keystorepassword", "ksp", 9, null);
      this.getProperties().addStringProperty(kmsKeyNameKey, "kms", 0, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty(legacyDatasetKey, "legd", 0, "_queries_", 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty(legacyTableKey, "legt", 0, "_sql_*", 0, Integer.MAX_VALUE, null);
      this.getProperties().addBooleanProperty("loadbalancing", "lb", 8, null, null);
      this.getProperties().addStringProperty("loadlibrarypath", "dll", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty(LOCATION, "loc", 0, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty("logconfigfile", "lgcf", 0, "ddlogging.properties", 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty("loginConfigName", "lcn", 8, null, 0, Integer.MAX_VALUE, null);
      // loginTimeout ranges from 0 to 86400 and logintimeoutinterrupt from 0 to 2, and both
      // default to 0.
      this.getProperties().addIntegerProperty("loginTimeout", "lt", 8, Integer.valueOf(0), 0, 86400, null);
      this.getProperties().addIntegerProperty("logintimeoutinterrupt", "lti", 8, Integer.valueOf(0), 0, 2, null);
      this.getProperties().addStringProperty("logoffuri", "o2lu", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addIntegerProperty("maxidletime", "mxit", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addIntegerProperty(maximumBillingTierKey, "mxbt", 0, Integer.valueOf(0), 0, Integer.MAX_VALUE, null);
      // MaximumBytesBilled uses the whole non-negative long range, so any value from 0 to
      // Long.MAX_VALUE passes its bounds.
      this.getProperties().addLongProperty(maximumBytesBilledKey, "mxbb", 0, Long.valueOf(0L), 0L, Long.MAX_VALUE, null);
      this.getProperties().addIntegerProperty("maxpooledstatements", "mxpo", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addIntegerProperty("maxpoolsize", "mxps", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addIntegerProperty("minpoolsize", "mnps", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addSecretProperty("oauthcode", "oac", 8, null);
      // password and Project are the two properties given MandatoryRule; password is a secret, so
      // it carries no default.
      this.getProperties().addSecretProperty("password", "pwd", 9, MandatoryRule.INSTANCE);
      this.getProperties().addIntegerProperty("portnumber", "port", 11, Integer.valueOf(0), 0, 65535, null);
      this.getProperties().addBooleanProperty("preexecutecorrelated", "pec", 8, Boolean.valueOf(false), null);
      this.getProperties().addStringProperty("programid", "prog", 8, null, 0, Integer.MAX_VALUE, null);
      // Project is the only property registered with the integer argument 16, and it has no
      // default.
      this.getProperties().addStringProperty(projectKey, "proj", 16, null, 0, Integer.MAX_VALUE, MandatoryRule.INSTANCE);
      this.getProperties().addIntegerProperty("propertycycle", "pcyc", 8, null, 0, Integer.MAX_VALUE, null);
      // The four proxy properties share the integer argument 1; proxyport reuses the 0 to 65535
      // port range with no default.
      this.getProperties().addStringProperty("proxyhost", "pxhn", 1, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addSecretProperty("proxypassword", "pxpw", 1, null);
      this.getProperties().addIntegerProperty("proxyport", "pxpt", 1, null, 0, 65535, null);
      this.getProperties().addStringProperty("proxyuser", "pxun", 1, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addIntegerProperty("querytimeout", "qt", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addEnumProperty("randomgenerator", "rand", 8, "SecureRandom", RANDOM_GENERATOR_VALUES, null);
      // Bounded to 0 to 100; the default 0 pages by page token without reading ahead.
      this.getProperties().addIntegerProperty("readahead", "ra", 0, Integer.valueOf(0), 0, 100, null);
      this.getProperties().addBooleanProperty("readonly", "ro", 0, null, null);
      this.getProperties().addBooleanProperty("recordrestevents", "ddrx", 8, Boolean.valueOf(false), null);
      this.getProperties().addStringProperty("redirecturi", "o2ru", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addBooleanProperty("refreshdirtycache", "rdc", 1, Boolean.valueOf(true), null);
      this.getProperties().addBooleanProperty("refreshschema", "rs", 0, Boolean.valueOf(false), null);
      this.getProperties().addBooleanProperty(refreshSchemaForDdlKey, "rddl", 8, Boolean.valueOf(true), null);
      this.getProperties().addSecretProperty("refreshtoken", "rtok", 1, null);
      this.getProperties().addBooleanProperty("registerstatementpoolmonitormbean", "rspm", 8, null, null);
      this.getProperties().addIntegerProperty("resultsetmetadataoptions", "rsmdo", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty("rolename", "role", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty("schemamap", "smp", 3, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addEnumProperty("schemaview", "svw", 9, "Native", SCHEMA_VIEW_VALUES, null);
      this.getProperties().addStringProperty("scope", "oas", 0, null, 1, scopeMax, null);
      this.getProperties().addStringProperty("securerandomalgorithm", "sra", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addSecretProperty("securitytoken", "st", 1, null);
      this.getProperties().addStringProperty("servername", "srvr", 11, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty("serverpath", "srvp", 11, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty(serviceAccountEmailKey, "sea", 0, null, 0, Integer.MAX_VALUE, null);
      // The private key is checked by GoogleBigQueryServiceAccPvtKeyValidator, reached through a
      // lowercase instance field rather than an INSTANCE field.
      this.getProperties().addStringProperty(serviceAccountPrivateKeyKey, "sepk", 0, null, 0, Integer.MAX_VALUE, GoogleBigQueryServiceAccPvtKeyValidator.instance);
      this.getProperties().addStringProperty("servicePrincipalName", "spn", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addStringProperty("spyattributes", "spy", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addIntegerProperty("stmtcalllimit", "scl", 0, null, 0, Integer.MAX_VALUE, null);
      // The default "ErrorAlways" equals errorAlwaysMode, while stmtcalllimit above has no
      // default.
      this.getProperties().addEnumProperty("stmtcalllimitbehavior", "sclb", 0, "ErrorAlways", STMT_CALL_LIMIT_BEHAVIOR_VALUES, null);
      this.getProperties().addEnumProperty("stringtruncationmethod", "stm", 11, "Truncate", STRING_TRUNCATION_VALUES, null);
      this.getProperties().addEnumProperty(syntaxKey, "syn", 0, "Standard", syntaxValues, null);
      this.getProperties().addEnumProperty("timeliteraldefaulttimezone", "tltz", 8, "Local", TIME_ZONE_VALUES, null);
      this.getProperties().addLongProperty("timestampfactor", "tsu", 8, Long.valueOf(0L), minTimestampFactor, maxTimestampFactor, null);
      this.getProperties().addStringProperty("tokenuri", "o2tu", 8, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addEnumProperty("transactionmode", "tm", 0, "NoTransactions", TRANSACTION_MODE_VALUES, null);
      this.getProperties().addStringProperty("truststore", "ts", 11, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addSecretProperty("truststorepassword", "tsp", 9, null);
      this.getProperties().addBooleanProperty(useQueryCacheKey, "uqc", 0, Boolean.valueOf(true), null);
      this.getProperties().addStringProperty("user", null, 3, null, 0, Integer.MAX_VALUE, null);
      this.getProperties().addBooleanProperty("usesystemproxyoptions", "pxup", 8, Boolean.valueOf(true), null);
      this.getProperties().addBooleanProperty("validateisclosed", "vis", 8, null, null);
      this.getProperties().addBooleanProperty("validateservercertificate", "vsc", 8, Boolean.valueOf(true), null);
      this.getProperties().addIntegerProperty("workarounds", "wa", 8, null, 0, Integer.MAX_VALUE, null);
      // wsfetchsize is the only integer property with a minimum of 1 instead of 0, so a 0 falls
      // outside its bounds.
      this.getProperties().addIntegerProperty("wsfetchsize", "wsfs", 0, Integer.valueOf(1000000), 1, Integer.MAX_VALUE, ZeroDefaultRule.INSTANCE);
      // wspoolsize is capped at 1000 and defaults to 1.
      this.getProperties().addIntegerProperty("wspoolsize", "wsps", 0, Integer.valueOf(1), 0, 1000, ZeroDefaultRule.INSTANCE);
      this.getProperties().addIntegerProperty("wsretrycount", "wsrc", 0, Integer.valueOf(0), 0, Integer.MAX_VALUE, null);
      // wstimeout defaults to 120, equal to twoMinutes, and is bounded by wstimeoutMax.
      this.getProperties().addIntegerProperty("wstimeout", "wst", 0, Integer.valueOf(120), 0, wstimeoutMax, null);
      
      // Registered last, with default "OAuth2". That value sits at oauth2Index in
      // authenticationMethodValues and matches the first scheme name from getAuthMethods. The
      // array's nulls fill the positions before and between its two names.
      this.getProperties().addEnumProperty(AUTHENTICATION_METHOD, "am", 3, "OAuth2", authenticationMethodValues, null);
    }
    
  /**
   * Builds a new array and new scheme objects on every call, OAuth2 first and ServiceAccount
   * second, so a caller that changes the returned array does not affect later calls.
   */
  @Override
  public AuthScheme[] getAuthMethods() {
    // The OAuth2 scheme gets Google's authorization and token endpoints, the BigQuery scope, and
    // two extra parameters whose values carry single quotes inside the string. The service-account
    // scheme passes null for the authorization endpoint and gives only a token endpoint, with the
    // same scope and no extra parameters.
    return new AuthScheme[] { new OAuth2Authentication("OAuth2", null, null, false, false, "https://accounts.google.com/o/oauth2/auth", "https://accounts.google.com/o/oauth2/token", null, null, null, null, new String[] { "https://www.googleapis.com/auth/bigquery" }, new AuthParam[] { new AuthParam("access_type", "'offline'", true), new AuthParam("approval_prompt", "'force'", true) }, null), new GoogleBigQueryServiceAccount("ServiceAccount", null, null, false, false, null, "https://www.googleapis.com/oauth2/v4/token", null, null, null, null, new String[] { "https://www.googleapis.com/auth/bigquery" }, null, null) };
  }
}
