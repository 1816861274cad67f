/*
 * Copies connection settings from a JNDI Reference onto a data source object. The loader's base
 * properties are applied first by the superclass, then each recognised address key in the
 * Reference overwrites one field of the data source. Keys that are absent leave their field as it
 * was. Booleans and numbers arrive as strings and are parsed here.
 */
package dratalix.jdbcx.googlebigquery;

import javax.naming.RefAddr;
import javax.naming.Reference;

import dratalix.jdbcx.base6_00_000569.BaseDataSource;
import dratalix.phoenix6_00_1096.jdbcx.PhoenixDataSourcePropertyLoader;

public class GoogleBigQueryDataSourceFactory extends PhoenixDataSourcePropertyLoader
{
  /**
   * Called with the Reference being rebuilt and the data source created for it. The cast below
   * needs that object to be a GoogleBigQueryDataSource, otherwise a ClassCastException ends
   * loading.
   */
  @Override
  protected void implLoadProperties(Reference ref, BaseDataSource dataSource)
  {
    // Runs before the specific keys so the shared loader's settings are in place first; a specific
    // key read here can still overwrite a field the superclass set.
    super.implLoadProperties(ref, dataSource);

    // The assignment inside each condition reuses one RefAddr variable; a null from ref.get means
    // the key is absent, so the field keeps its prior value.
    GoogleBigQueryDataSource googleBigQuery = (GoogleBigQueryDataSource)dataSource;
    RefAddr addr;
    // Keys are matched by exact string, so the mixed casing used across these lookups must match
    // what was stored in the Reference. Content is cast to String, so any other content type
    // throws ClassCastException.
    if ((addr = ref.get("accesstoken")) != null) {
      googleBigQuery.accessToken = ((String)addr.getContent());
    }
    if ((addr = ref.get("AllowLargeResults")) != null) {
      // Boolean.parseBoolean yields true only for "true" in any letter case; null or any other
      // text, such as "yes", gives false.
      googleBigQuery.allowLargeResults = Boolean.parseBoolean((String)addr.getContent());
    }
    if ((addr = ref.get("clientid")) != null) {
      googleBigQuery.clientId = ((String)addr.getContent());
    }
    if ((addr = ref.get("clientsecret")) != null) {
      googleBigQuery.clientSecret = ((String)addr.getContent());
    }
    if ((addr = ref.get("configoptions")) != null) {
      googleBigQuery.configOptions = ((String)addr.getContent());
    }
    if ((addr = ref.get("createmap")) != null) {
      googleBigQuery.createMap = ((String)addr.getContent());
    }
    if ((addr = ref.get("Dataset")) != null) {
      googleBigQuery.datasetId = ((String)addr.getContent());
    }
    if ((addr = ref.get("debugrecord")) != null) {
      googleBigQuery.debugRecord = ((String)addr.getContent());
    }
    if ((addr = ref.get("fetchsize")) != null) {
      // Null content maps to 0, but non-numeric text throws NumberFormatException, which stops
      // loading and leaves fields assigned by earlier keys already set.
      googleBigQuery.fetchSize = (addr.getContent() == null ? 0 : Integer.parseInt((String)addr.getContent()));
    }
    if ((addr = ref.get("JobTimeout")) != null) {
      // Long-valued fields follow the same rule with 0L, so "30000" becomes 30000L.
      googleBigQuery.jobTimeout = (addr.getContent() == null ? 0L : Long.parseLong((String)addr.getContent()));
    }
    if ((addr = ref.get("JSONFormat")) != null) {
      googleBigQuery.jsonFormat = ((String)addr.getContent());
    }
    if ((addr = ref.get("KMSKeyName")) != null) {
      googleBigQuery.kmsKeyName = ((String)addr.getContent());
    }
    if ((addr = ref.get("LegacyDataset")) != null) {
      googleBigQuery.legacyDatasetId = ((String)addr.getContent());
    }
    if ((addr = ref.get("LegacyTable")) != null) {
      googleBigQuery.legacyTableId = ((String)addr.getContent());
    }
    if ((addr = ref.get("Location")) != null) {
      googleBigQuery.location = ((String)addr.getContent());
    }
    if ((addr = ref.get("MaximumBillingTier")) != null) {
      googleBigQuery.maximumBillingTier = (addr.getContent() == null ? 0 : Integer.parseInt((String)addr.getContent()));
    }
    if ((addr = ref.get("MaximumBytesBilled")) != null) {
      googleBigQuery.maximumBytesBilled = (addr.getContent() == null ? 0L : Long.parseLong((String)addr.getContent()));
    }
    if ((addr = ref.get("Project")) != null) {
      googleBigQuery.projectId = ((String)addr.getContent());
    }
    if ((addr = ref.get("readahead")) != null) {
      googleBigQuery.readAheadThreads = (addr.getContent() == null ? 0 : Integer.parseInt((String)addr.getContent()));
    }
    if ((addr = ref.get("readonly")) != null) {
      googleBigQuery.readOnly = Boolean.parseBoolean((String)addr.getContent());
    }
    if ((addr = ref.get("refreshdirtycache")) != null) {
      googleBigQuery.refreshDirtyCache = Boolean.parseBoolean((String)addr.getContent());
    }
    if ((addr = ref.get("refreshschema")) != null) {
      googleBigQuery.refreshSchema = Boolean.parseBoolean((String)addr.getContent());
    }
    if ((addr = ref.get("refreshtoken")) != null) {
      googleBigQuery.refreshToken = ((String)addr.getContent());
    }
    if ((addr = ref.get("schemamap")) != null) {
      googleBigQuery.schemaMap = ((String)addr.getContent());
    }
    if ((addr = ref.get("scope")) != null) {
      googleBigQuery.oauthScope = ((String)addr.getContent());
    }
    if ((addr = ref.get("securitytoken")) != null) {
      googleBigQuery.securityToken = ((String)addr.getContent());
    }
    if ((addr = ref.get("ServiceAccountEmail")) != null) {
      googleBigQuery.serviceAccountEmail = ((String)addr.getContent());
    }
    if ((addr = ref.get("ServiceAccountPrivateKey")) != null) {
      googleBigQuery.serviceAccountPrivateKey = ((String)addr.getContent());
    }
    if ((addr = ref.get("stmtcalllimit")) != null) {
      googleBigQuery.stmtCallLimit = (addr.getContent() == null ? 0 : Integer.parseInt((String)addr.getContent()));
    }
    if ((addr = ref.get("stmtcalllimitbehavior")) != null) {
      googleBigQuery.stmtCallLimitBehavior = ((String)addr.getContent());
    }
    if ((addr = ref.get("Syntax")) != null) {
      googleBigQuery.defaultSqlSyntax = ((String)addr.getContent());
    }
    if ((addr = ref.get("transactionmode")) != null) {
      googleBigQuery.transactionMode = ((String)addr.getContent());
    }
    if ((addr = ref.get("UseQueryCache")) != null) {
      googleBigQuery.useQueryCache = Boolean.parseBoolean((String)addr.getContent());
    }
    if ((addr = ref.get("wsfetchsize")) != null) {
      googleBigQuery.wsFetchSize = (addr.getContent() == null ? 0 : Integer.parseInt((String)addr.getContent()));
    }
    if ((addr = ref.get("wspoolsize")) != null) {
      googleBigQuery.wsPoolSize = (addr.getContent() == null ? 0 : Integer.parseInt((String)addr.getContent()));
    }
    if ((addr = ref.get("wsretrycount")) != null) {
      googleBigQuery.wsRetryCount = (addr.getContent() == null ? 0 : Integer.parseInt((String)addr.getContent()));
    }
    if ((addr = ref.get("wstimeout")) != null) {
      googleBigQuery.wsTimeout = (addr.getContent() == null ? 0 : Integer.parseInt((String)addr.getContent()));
    }
    if ((addr = ref.get("BinaryLength")) != null) {
      googleBigQuery.binaryLength = (addr.getContent() == null ? 0 : Integer.parseInt((String)addr.getContent()));
    }
    if ((addr = ref.get("keywordconflictsuffix")) != null) {
      googleBigQuery.keywordConflictSuffix = ((String)addr.getContent());
    }
    if ((addr = ref.get("SchemaSet")) != null) {
      googleBigQuery.schemaset = ((String)addr.getContent());
    }
    if ((addr = ref.get("VarcharLength")) != null) {
      googleBigQuery.varcharLength = (addr.getContent() == null ? 0 : Integer.parseInt((String)addr.getContent()));
    }
    if ((addr = ref.get("authenticationMethod")) != null) {
      // This is the last key checked, so a Reference that fails on an earlier numeric parse never
      // sets the authentication method.
      googleBigQuery.authenticationMethod = ((String)addr.getContent());
    }
  }
}
