/*
 * Extends PhoenixDataSource with BigQuery connection settings, each kept in a field with
 * bean-style getters and setters. implAddProperties adds the settings to a JNDI Reference after
 * the parent's own properties. String settings with no initial value, plus readahead, readonly and
 * stmtcalllimit, are always passed to upsertReference; the rest are passed only when isDifferent
 * finds them changed from their initial value. implGetPropertyNameValuePairs appends every
 * setting, defaults included, to the parent's text. Both methods use the same key names, some of
 * which differ from the field names, such as Dataset for datasetId and scope for oauthScope.
 */
package dratalix.jdbcx.googlebigquery;

import java.sql.SQLException;

import javax.naming.Reference;

import dratalix.phoenix6_00_1096.jdbcx.PhoenixDataSource;

public class GoogleBigQueryDataSource
extends PhoenixDataSource {
    private static final long serialVersionUID = 1L;
    String accessToken;
    /**
     * The initial values here are repeated as literals in implAddProperties, which skips a setting
     * equal to them. Changing a default here without changing its literal there would make the new
     * default get written into every reference.
     */
    Boolean allowLargeResults = false;
    String clientId;
    String clientSecret;
    String configOptions;
    String createMap = "NotExist";
    String datasetId;
    String debugRecord;
    Integer fetchSize = 100;
    Long jobTimeout = 0L;
    String jsonFormat = "Raw";
    String kmsKeyName;
    String legacyDatasetId = "_queries_";
    String legacyTableId = "_sql_*";
    String location;
    Integer maximumBillingTier = 0;
    Long maximumBytesBilled = 0L;
    String projectId;
    /**
     * Written to the reference even at its initial 0, unlike the other Integer settings that have
     * a default. stmtCallLimit and readOnly behave the same way.
     */
    Integer readAheadThreads = 0;
    Boolean readOnly = false;
    Boolean refreshDirtyCache = true;
    Boolean refreshSchema = false;
    String refreshToken;
    String schemaMap;
    /**
     * Shared by setScope and the deprecated setOauthScope, and stored under the key scope.
     */
    String oauthScope;
    String securityToken;
    String serviceAccountEmail;
    String serviceAccountPrivateKey;
    Integer stmtCallLimit = 0;
    String stmtCallLimitBehavior = "ErrorAlways";
    String defaultSqlSyntax = "Standard";
    String transactionMode = "NoTransactions";
    Boolean useQueryCache = true;
    /**
     * wsFetchSize, wsPoolSize, wsRetryCount and wsTimeout each have two accessor pairs, WS and
     * deprecated Ws, that read and write the same field.
     */
    Integer wsFetchSize = 1000000;
    Integer wsPoolSize = 1;
    Integer wsRetryCount = 0;
    Integer wsTimeout = 120;
    Integer binaryLength = 65535;
    String keywordConflictSuffix;
    String schemaset;
    Integer varcharLength = 65535;
    String authenticationMethod = "OAuth2";

    /**
     * Runs the parent's version first, then passes this class's settings in a fixed order that
     * mirrors implGetPropertyNameValuePairs.
     */
    @Override
    protected void implAddProperties(Reference reference) {
        super.implAddProperties(reference);
        GoogleBigQueryDataSource.upsertReference(reference, "accesstoken", this.accessToken);
        // For example, allowLargeResults set to true gives isDifferent(false, true) true, so
        // AllowLargeResults="true" is added; at false it is skipped. These boxed settings must be
        // non-null when the reference is built, because isDifferent lets null through and the
        // unboxing in toString then throws NullPointerException.
        if (GoogleBigQueryDataSource.isDifferent(false, this.allowLargeResults)) {
            GoogleBigQueryDataSource.upsertReference(reference, "AllowLargeResults", Boolean.toString(this.allowLargeResults));
        }
        GoogleBigQueryDataSource.upsertReference(reference, "clientid", this.clientId);
        GoogleBigQueryDataSource.upsertReference(reference, "clientsecret", this.clientSecret);
        GoogleBigQueryDataSource.upsertReference(reference, "configoptions", this.configOptions);
        if (GoogleBigQueryDataSource.isDifferent("NotExist", this.createMap)) {
            GoogleBigQueryDataSource.upsertReference(reference, "createmap", this.createMap);
        }
        // datasetId goes under the key Dataset, and projectId below goes under Project. Keep these
        // keys in step with implGetPropertyNameValuePairs.
        GoogleBigQueryDataSource.upsertReference(reference, "Dataset", this.datasetId);
        GoogleBigQueryDataSource.upsertReference(reference, "debugrecord", this.debugRecord);
        // For example, fetchSize 100 is skipped, while 250 gives fetchsize="250".
        if (GoogleBigQueryDataSource.isDifferent(100, this.fetchSize)) {
            GoogleBigQueryDataSource.upsertReference(reference, "fetchsize", Integer.toString(this.fetchSize));
        }
        if (GoogleBigQueryDataSource.isDifferent(0L, this.jobTimeout)) {
            GoogleBigQueryDataSource.upsertReference(reference, "JobTimeout", Long.toString(this.jobTimeout));
        }
        if (GoogleBigQueryDataSource.isDifferent("Raw", this.jsonFormat)) {
            GoogleBigQueryDataSource.upsertReference(reference, "JSONFormat", this.jsonFormat);
        }
        GoogleBigQueryDataSource.upsertReference(reference, "KMSKeyName", this.kmsKeyName);
        if (GoogleBigQueryDataSource.isDifferent("_queries_", this.legacyDatasetId)) {
            GoogleBigQueryDataSource.upsertReference(reference, "LegacyDataset", this.legacyDatasetId);
        }
        if (GoogleBigQueryDataSource.isDifferent("_sql_*", this.legacyTableId)) {
            GoogleBigQueryDataSource.upsertReference(reference, "LegacyTable", this.legacyTableId);
        }
        GoogleBigQueryDataSource.upsertReference(reference, "Location", this.location);
        // The cast selects the int overload, so the Integer field is compared by numeric value.
        if (GoogleBigQueryDataSource.isDifferent((int)0, this.maximumBillingTier)) {
            GoogleBigQueryDataSource.upsertReference(reference, "MaximumBillingTier", Integer.toString(this.maximumBillingTier));
        }
        if (GoogleBigQueryDataSource.isDifferent(0L, this.maximumBytesBilled)) {
            GoogleBigQueryDataSource.upsertReference(reference, "MaximumBytesBilled", Long.toString(this.maximumBytesBilled));
        }
        GoogleBigQueryDataSource.upsertReference(reference, "Project", this.projectId);
        // These three have no isDifferent guard, so their text is always written, including a
        // readahead of "0". A null in any of them throws NullPointerException on unboxing.
        GoogleBigQueryDataSource.upsertReference(reference, "readahead", Integer.toString(this.readAheadThreads));
        GoogleBigQueryDataSource.upsertReference(reference, "readonly", Boolean.toString(this.readOnly));
        if (GoogleBigQueryDataSource.isDifferent(true, this.refreshDirtyCache)) {
            GoogleBigQueryDataSource.upsertReference(reference, "refreshdirtycache", Boolean.toString(this.refreshDirtyCache));
        }
        if (GoogleBigQueryDataSource.isDifferent(false, this.refreshSchema)) {
            GoogleBigQueryDataSource.upsertReference(reference, "refreshschema", Boolean.toString(this.refreshSchema));
        }
        GoogleBigQueryDataSource.upsertReference(reference, "refreshtoken", this.refreshToken);
        GoogleBigQueryDataSource.upsertReference(reference, "schemamap", this.schemaMap);
        GoogleBigQueryDataSource.upsertReference(reference, "scope", this.oauthScope);
        GoogleBigQueryDataSource.upsertReference(reference, "securitytoken", this.securityToken);
        GoogleBigQueryDataSource.upsertReference(reference, "ServiceAccountEmail", this.serviceAccountEmail);
        GoogleBigQueryDataSource.upsertReference(reference, "ServiceAccountPrivateKey", this.serviceAccountPrivateKey);
        GoogleBigQueryDataSource.upsertReference(reference, "stmtcalllimit", Integer.toString(this.stmtCallLimit));
        if (GoogleBigQueryDataSource.isDifferent("ErrorAlways", this.stmtCallLimitBehavior)) {
            GoogleBigQueryDataSource.upsertReference(reference, "stmtcalllimitbehavior", this.stmtCallLimitBehavior);
        }
        if (GoogleBigQueryDataSource.isDifferent("Standard", this.defaultSqlSyntax)) {
            GoogleBigQueryDataSource.upsertReference(reference, "Syntax", this.defaultSqlSyntax);
        }
        if (GoogleBigQueryDataSource.isDifferent("NoTransactions", this.transactionMode)) {
            GoogleBigQueryDataSource.upsertReference(reference, "transactionmode", this.transactionMode);
        }
        // The default is true, so only a change to false, or a null, reaches the reference.
        if (GoogleBigQueryDataSource.isDifferent(true, this.useQueryCache)) {
            GoogleBigQueryDataSource.upsertReference(reference, "UseQueryCache", Boolean.toString(this.useQueryCache));
        }
        if (GoogleBigQueryDataSource.isDifferent(1000000, this.wsFetchSize)) {
            GoogleBigQueryDataSource.upsertReference(reference, "wsfetchsize", Integer.toString(this.wsFetchSize));
        }
        if (GoogleBigQueryDataSource.isDifferent(1, this.wsPoolSize)) {
            GoogleBigQueryDataSource.upsertReference(reference, "wspoolsize", Integer.toString(this.wsPoolSize));
        }
        if (GoogleBigQueryDataSource.isDifferent((int)0, this.wsRetryCount)) {
            GoogleBigQueryDataSource.upsertReference(reference, "wsretrycount", Integer.toString(this.wsRetryCount));
        }
        if (GoogleBigQueryDataSource.isDifferent(120, this.wsTimeout)) {
            GoogleBigQueryDataSource.upsertReference(reference, "wstimeout", Integer.toString(this.wsTimeout));
        }
        if (GoogleBigQueryDataSource.isDifferent(65535, this.binaryLength)) {
            GoogleBigQueryDataSource.upsertReference(reference, "BinaryLength", Integer.toString(this.binaryLength));
        }
        GoogleBigQueryDataSource.upsertReference(reference, "keywordconflictsuffix", this.keywordConflictSuffix);
        GoogleBigQueryDataSource.upsertReference(reference, "SchemaSet", this.schemaset);
        if (GoogleBigQueryDataSource.isDifferent(65535, this.varcharLength)) {
            GoogleBigQueryDataSource.upsertReference(reference, "VarcharLength", Integer.toString(this.varcharLength));
        }
        // The String overload uses equals, which is case-sensitive. For example, "oauth2" differs
        // from "OAuth2" and is written out.
        if (GoogleBigQueryDataSource.isDifferent("OAuth2", this.authenticationMethod)) {
            GoogleBigQueryDataSource.upsertReference(reference, "authenticationMethod", this.authenticationMethod);
        }
    }

    /**
     * null counts as different. Otherwise the Boolean is unboxed only after the null test, so this
     * comparison itself cannot throw.
     */
    private static boolean isDifferent(boolean bl, Boolean bl2) {
        return bl2 == null || bl != bl2;
    }

    /**
     * Comparing an int with an Integer unboxes the Integer, so values are compared rather than
     * object identities. For example, isDifferent(1000000, Integer.valueOf(1000000)) is false.
     */
    private static boolean isDifferent(int n, Integer n2) {
        return n2 == null || n != n2;
    }

    /**
     * Same unboxed value comparison as the int overload, for the Long settings.
     */
    private static boolean isDifferent(long l, Long l2) {
        return l2 == null || l != l2;
    }

    /**
     * The default is always the receiver of equals and is a non-null literal at every call, so
     * only the setting's own null needs the explicit test.
     */
    private static boolean isDifferent(String string, String string2) {
        return string2 == null || !string.equals(string2);
    }

    /**
     * Starts from the parent's text and appends every setting whether or not it matches its
     * default. For example, fetchsize appears with 100 here even though implAddProperties skips
     * it. Credential settings such as clientsecret and ServiceAccountPrivateKey are appended too.
     */
    @Override
    protected String implGetPropertyNameValuePairs() throws SQLException {
        StringBuilder stringBuilder = new StringBuilder(super.implGetPropertyNameValuePairs());
        GoogleBigQueryDataSource.append(stringBuilder, "accesstoken", this.accessToken);
        GoogleBigQueryDataSource.append(stringBuilder, "AllowLargeResults", this.allowLargeResults);
        GoogleBigQueryDataSource.append(stringBuilder, "clientid", this.clientId);
        GoogleBigQueryDataSource.append(stringBuilder, "clientsecret", this.clientSecret);
        GoogleBigQueryDataSource.append(stringBuilder, "configoptions", this.configOptions);
        GoogleBigQueryDataSource.append(stringBuilder, "createmap", this.createMap);
        GoogleBigQueryDataSource.append(stringBuilder, "Dataset", this.datasetId);
        GoogleBigQueryDataSource.append(stringBuilder, "debugrecord", this.debugRecord);
        GoogleBigQueryDataSource.append(stringBuilder, "fetchsize", this.fetchSize);
        GoogleBigQueryDataSource.append(stringBuilder, "JobTimeout", this.jobTimeout);
        GoogleBigQueryDataSource.append(stringBuilder, "JSONFormat", this.jsonFormat);
        GoogleBigQueryDataSource.append(stringBuilder, "KMSKeyName", this.kmsKeyName);
        GoogleBigQueryDataSource.append(stringBuilder, "LegacyDataset", this.legacyDatasetId);
        GoogleBigQueryDataSource.append(stringBuilder, "LegacyTable", this.legacyTableId);
        GoogleBigQueryDataSource.append(stringBuilder, "Location", this.location);
        GoogleBigQueryDataSource.append(stringBuilder, "MaximumBillingTier", this.maximumBillingTier);
        GoogleBigQueryDataSource.append(stringBuilder, "MaximumBytesBilled", this.maximumBytesBilled);
        GoogleBigQueryDataSource.append(stringBuilder, "Project", this.projectId);
        GoogleBigQueryDataSource.append(stringBuilder, "readahead", this.readAheadThreads);
        GoogleBigQueryDataSource.append(stringBuilder, "readonly", this.readOnly);
        GoogleBigQueryDataSource.append(stringBuilder, "refreshdirtycache", this.refreshDirtyCache);
        GoogleBigQueryDataSource.append(stringBuilder, "refreshschema", this.refreshSchema);
        GoogleBigQueryDataSource.append(stringBuilder, "refreshtoken", this.refreshToken);
        GoogleBigQueryDataSource.append(stringBuilder, "schemamap", this.schemaMap);
        GoogleBigQueryDataSource.append(stringBuilder, "scope", this.oauthScope);
        GoogleBigQueryDataSource.append(stringBuilder, "securitytoken", this.securityToken);
        GoogleBigQueryDataSource.append(stringBuilder, "ServiceAccountEmail", this.serviceAccountEmail);
        GoogleBigQueryDataSource.append(stringBuilder, "ServiceAccountPrivateKey", this.serviceAccountPrivateKey);
        GoogleBigQueryDataSource.append(stringBuilder, "stmtcalllimit", this.stmtCallLimit);
        GoogleBigQueryDataSource.append(stringBuilder, "stmtcalllimitbehavior", this.stmtCallLimitBehavior);
        GoogleBigQueryDataSource.append(stringBuilder, "Syntax", this.defaultSqlSyntax);
        GoogleBigQueryDataSource.append(stringBuilder, "transactionmode", this.transactionMode);
        GoogleBigQueryDataSource.append(stringBuilder, "UseQueryCache", this.useQueryCache);
        GoogleBigQueryDataSource.append(stringBuilder, "wsfetchsize", this.wsFetchSize);
        GoogleBigQueryDataSource.append(stringBuilder, "wspoolsize", this.wsPoolSize);
        GoogleBigQueryDataSource.append(stringBuilder, "wsretrycount", this.wsRetryCount);
        GoogleBigQueryDataSource.append(stringBuilder, "wstimeout", this.wsTimeout);
        GoogleBigQueryDataSource.append(stringBuilder, "BinaryLength", this.binaryLength);
        GoogleBigQueryDataSource.append(stringBuilder, "keywordconflictsuffix", this.keywordConflictSuffix);
        GoogleBigQueryDataSource.append(stringBuilder, "SchemaSet", this.schemaset);
        GoogleBigQueryDataSource.append(stringBuilder, "VarcharLength", this.varcharLength);
        GoogleBigQueryDataSource.append(stringBuilder, "authenticationMethod", this.authenticationMethod);
        return stringBuilder.toString();
    }

    /**
     * Each setter stores its value with no validation. Checks against defaults and null handling
     * happen only when the properties are written out.
     */
    public void setAccessToken(String string) {
        this.accessToken = string;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setAllowLargeResults(Boolean bl) {
        this.allowLargeResults = bl;
    }

    public Boolean getAllowLargeResults() {
        return this.allowLargeResults;
    }

    public void setClientId(String string) {
        this.clientId = string;
    }

    public String getClientId() {
        return this.clientId;
    }

    public void setClientSecret(String string) {
        this.clientSecret = string;
    }

    public String getClientSecret() {
        return this.clientSecret;
    }

    /**
     * Deprecated but still stored, and still passed as configoptions by both property methods.
     */
    @Deprecated
    public void setConfigOptions(String string) {
        this.configOptions = string;
    }

    @Deprecated
    public String getConfigOptions() {
        return this.configOptions;
    }

    public void setCreateMap(String string) {
        this.createMap = string;
    }

    public String getCreateMap() {
        return this.createMap;
    }

    /**
     * The value is exported under the key Dataset, not datasetId.
     */
    public void setDatasetId(String string) {
        this.datasetId = string;
    }

    public String getDatasetId() {
        return this.datasetId;
    }

    public void setDebugRecord(String string) {
        this.debugRecord = string;
    }

    public String getDebugRecord() {
        return this.debugRecord;
    }

    public void setFetchSize(Integer n) {
        this.fetchSize = n;
    }

    public Integer getFetchSize() {
        return this.fetchSize;
    }

    /**
     * A timeout of 0 is the initial value and is left out of the reference; any other value, for
     * example 30, gives JobTimeout="30".
     */
    public void setJobTimeout(Long l) {
        this.jobTimeout = l;
    }

    public Long getJobTimeout() {
        return this.jobTimeout;
    }

    public void setJsonFormat(String string) {
        this.jsonFormat = string;
    }

    public String getJsonFormat() {
        return this.jsonFormat;
    }

    public void setKmsKeyName(String string) {
        this.kmsKeyName = string;
    }

    public String getKmsKeyName() {
        return this.kmsKeyName;
    }

    public void setLegacyDatasetId(String string) {
        this.legacyDatasetId = string;
    }

    public String getLegacyDatasetId() {
        return this.legacyDatasetId;
    }

    public void setLegacyTableId(String string) {
        this.legacyTableId = string;
    }

    public String getLegacyTableId() {
        return this.legacyTableId;
    }

    public void setLocation(String string) {
        this.location = string;
    }

    public String getLocation() {
        return this.location;
    }

    public void setMaximumBillingTier(Integer n) {
        this.maximumBillingTier = n;
    }

    public Integer getMaximumBillingTier() {
        return this.maximumBillingTier;
    }

    public void setMaximumBytesBilled(Long l) {
        this.maximumBytesBilled = l;
    }

    public Long getMaximumBytesBilled() {
        return this.maximumBytesBilled;
    }

    public void setProjectId(String string) {
        this.projectId = string;
    }

    public String getProjectId() {
        return this.projectId;
    }

    public void setReadAheadThreads(Integer n) {
        this.readAheadThreads = n;
    }

    public Integer getReadAheadThreads() {
        return this.readAheadThreads;
    }

    public void setReadOnly(Boolean bl) {
        this.readOnly = bl;
    }

    public Boolean getReadOnly() {
        return this.readOnly;
    }

    public void setRefreshDirtyCache(Boolean bl) {
        this.refreshDirtyCache = bl;
    }

    public Boolean getRefreshDirtyCache() {
        return this.refreshDirtyCache;
    }

    public void setRefreshSchema(Boolean bl) {
        this.refreshSchema = bl;
    }

    public Boolean getRefreshSchema() {
        return this.refreshSchema;
    }

    public void setRefreshToken(String string) {
        this.refreshToken = string;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public void setSchemaMap(String string) {
        this.schemaMap = string;
    }

    public String getSchemaMap() {
        return this.schemaMap;
    }

    /**
     * Writes the same field as setOauthScope, so whichever of the two is called last wins.
     */
    public void setScope(String string) {
        this.oauthScope = string;
    }

    public String getScope() {
        return this.oauthScope;
    }

    /**
     * Deprecated alias of setScope with identical effect.
     */
    @Deprecated
    public void setOauthScope(String string) {
        this.oauthScope = string;
    }

    @Deprecated
    public String getOauthScope() {
        return this.oauthScope;
    }

    public void setSecurityToken(String string) {
        this.securityToken = string;
    }

    public String getSecurityToken() {
        return this.securityToken;
    }

    public void setServiceAccountEmail(String string) {
        this.serviceAccountEmail = string;
    }

    public String getServiceAccountEmail() {
        return this.serviceAccountEmail;
    }

    public void setServiceAccountPrivateKey(String string) {
        this.serviceAccountPrivateKey = string;
    }

    public String getServiceAccountPrivateKey() {
        return this.serviceAccountPrivateKey;
    }

    public void setStmtCallLimit(Integer n) {
        this.stmtCallLimit = n;
    }

    public Integer getStmtCallLimit() {
        return this.stmtCallLimit;
    }

    public void setStmtCallLimitBehavior(String string) {
        this.stmtCallLimitBehavior = string;
    }

    public String getStmtCallLimitBehavior() {
        return this.stmtCallLimitBehavior;
    }

    public void setDefaultSqlSyntax(String string) {
        this.defaultSqlSyntax = string;
    }

    public String getDefaultSqlSyntax() {
        return this.defaultSqlSyntax;
    }

    public void setTransactionMode(String string) {
        this.transactionMode = string;
    }

    public String getTransactionMode() {
        return this.transactionMode;
    }

    public void setUseQueryCache(Boolean bl) {
        this.useQueryCache = bl;
    }

    public Boolean getUseQueryCache() {
        return this.useQueryCache;
    }

    /**
     * Shares wsFetchSize with the deprecated setWsFetchSize. A value of 1000000 is treated as the
     * default and left out of the reference.
     */
    public void setWSFetchSize(Integer n) {
        this.wsFetchSize = n;
    }

    public Integer getWSFetchSize() {
        return this.wsFetchSize;
    }

    /**
     * Deprecated alias that writes the same field as setWSFetchSize.
     */
    @Deprecated
    public void setWsFetchSize(Integer n) {
        this.wsFetchSize = n;
    }

    @Deprecated
    public Integer getWsFetchSize() {
        return this.wsFetchSize;
    }

    public void setWSPoolSize(Integer n) {
        this.wsPoolSize = n;
    }

    public Integer getWSPoolSize() {
        return this.wsPoolSize;
    }

    @Deprecated
    public void setWsPoolSize(Integer n) {
        this.wsPoolSize = n;
    }

    @Deprecated
    public Integer getWsPoolSize() {
        return this.wsPoolSize;
    }

    public void setWSRetryCount(Integer n) {
        this.wsRetryCount = n;
    }

    public Integer getWSRetryCount() {
        return this.wsRetryCount;
    }

    @Deprecated
    public void setWsRetryCount(Integer n) {
        this.wsRetryCount = n;
    }

    @Deprecated
    public Integer getWsRetryCount() {
        return this.wsRetryCount;
    }

    public void setWSTimeout(Integer n) {
        this.wsTimeout = n;
    }

    public Integer getWSTimeout() {
        return this.wsTimeout;
    }

    @Deprecated
    public void setWsTimeout(Integer n) {
        this.wsTimeout = n;
    }

    @Deprecated
    public Integer getWsTimeout() {
        return this.wsTimeout;
    }

    public void setBinaryLength(Integer n) {
        this.binaryLength = n;
    }

    public Integer getBinaryLength() {
        return this.binaryLength;
    }

    public void setKeywordConflictSuffix(String string) {
        this.keywordConflictSuffix = string;
    }

    public String getKeywordConflictSuffix() {
        return this.keywordConflictSuffix;
    }

    /**
     * Exported under the key SchemaSet, and always passed to the reference, even when null.
     */
    public void setSchemaset(String string) {
        this.schemaset = string;
    }

    public String getSchemaset() {
        return this.schemaset;
    }

    public void setVarcharLength(Integer n) {
        this.varcharLength = n;
    }

    public Integer getVarcharLength() {
        return this.varcharLength;
    }

    /**
     * Any value other than the exact string "OAuth2", null included, is written to the reference
     * as authenticationMethod.
     */
    public void setAuthenticationMethod(String string) {
        this.authenticationMethod = string;
    }

    public String getAuthenticationMethod() {
        return this.authenticationMethod;
    }
}
