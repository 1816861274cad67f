/*
 * Holds the settings of a cloud data source in fields with fixed defaults, exposes them through
 * getters and setters, and writes them out as JNDI Reference entries or as one semicolon-separated
 * name=value string. CloudDataSourcePropertyLoader reads the same keys back into these
 * package-private fields. Before the base logging starts, initializeLogging works out a database
 * name and, if no spy attributes were set, installs a log spec built from that name and the log
 * config file. Several string setters turn null back into the field's default rather than storing
 * it.
 */
package dratalix.phoenix6_00_1096.jdbcx;

import java.net.URI;
import java.sql.SQLException;

import javax.naming.Reference;

import dratalix.jdbcx.base6_00_000569.BaseDataSource;
import dratalix.phoenix6_00_1096.api.auth.NoneScheme;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.jdbc.CloudConnectionBase;

public abstract class CloudDataSource extends BaseDataSource
{
  private static final long serialVersionUID = -9064459575257975266L;
  private static String footprint = "$Revision$";

  @Override
  protected void initializeLogging()
  {
    String dbname = getActualDatabaseName();
    String cloudLogSpec = CloudConnectionBase.buildCloudLogSpec(this.logConfigFile, dbname);
    // Spy attributes that were already set win; the built spec is only used when the builder
    // returned one and none exist. This runs before super.initializeLogging() so that the
    // attributes are in place when the base initialization runs.
    if ((cloudLogSpec != null) && getSpyAttributes() == null) {
      setSpyAttributes(cloudLogSpec);
    }
    super.initializeLogging();
  }

  protected String getActualDatabaseName() {
    String dbname = getDatabaseName();
    String uid = getUser();

    // The configured database name goes first and the fallback second: an empty user gives "none",
    // and any other user is passed through toIdentifier.
    return CloudConnectionBase.firstNonEmpty(dbname, StringUtils.isEmpty(uid) ? "none" : CloudConnectionBase.toIdentifier(uid));
  }

  /**
   * Zero is the default and is left out of the Reference and the name=value string; only other
   * values are written.
   */
  int stmtCallLimit = 0;
  String stmtCallLimitBehavior = "ErrorAlways";
  String authenticationMethod = null;

  boolean readOnly;
  String configOptions = "";
  String createMap = "NotExist";
  /**
   * Written out only when it differs from 100.
   */
  int fetchSize = 100;
  String transactionMode = "NoTransactions";
  String logConfigFile = "ddlogging.properties";
  /**
   * Written out only when it differs from 1; it changes through the property loader, not through
   * its setter.
   */
  int refreshDirtyCache = 1;
  String decimalRoundingMethod = "Round";

  String stringTruncationMethod = "Truncate";
  String binaryTruncationMethod = "Keep";

  String timeLiteralDefaultTimezone = "Local";

  int resultMemorySize = -1;

  String schemaMap = "";
  int readAhead = 0;

  String debugRecord;

  String debugPlayback;

  public void setStmtCallLimit(int limit)
  {
    this.stmtCallLimit = limit;
  }

  public int getStmtCallLimit() {
    return this.stmtCallLimit;
  }

  public void setFetchSize(int fetchSize) {
    this.fetchSize = fetchSize;
  }

  public int getFetchSize() {
    return this.fetchSize;
  }

  public int getRefreshDirtyCache()
  {
    return this.refreshDirtyCache;
  }

  /**
   * Only the current value is accepted, so on a fresh instance passing 1 does nothing while
   * passing 2 throws UnsupportedOperationException.
   */
  public void setRefreshDirtyCache(int refreshDirtyCache)
  {
    if (this.refreshDirtyCache != refreshDirtyCache)
      throw new UnsupportedOperationException("setRefreshDirtyCache(int) currently not supported");
  }

  public void setStmtCallLimitBehavior(String limitBehavior)
  {
    if (limitBehavior == null)
      this.stmtCallLimitBehavior = "ErrorAlways";
    else
      this.stmtCallLimitBehavior = limitBehavior;
  }

  public String getStmtCallLimitBehavior()
  {
    return this.stmtCallLimitBehavior;
  }

  public String getAuthenticationMethod() {
    return this.authenticationMethod;
  }

  /**
   * The field starts as null, so until this setter runs the getter returns null and the name=value
   * string leaves the pair out; passing null here stores the NoneScheme name instead.
   */
  public void setAuthenticationMethod(String authenticationMethod)
  {
    if (authenticationMethod == null)
      this.authenticationMethod = new NoneScheme().getName();
    else
      this.authenticationMethod = authenticationMethod;
  }

  public boolean getReadOnly()
  {
    return this.readOnly;
  }

  public void setReadOnly(boolean readOnly)
  {
    this.readOnly = readOnly;
  }

  public int getReadAhead()
  {
    return this.readAhead;
  }

  public void setReadAhead(int readAhead)
  {
    this.readAhead = readAhead;
  }

  public String getConfigOptions() {
    return this.configOptions;
  }

  public void setConfigOptions(String configOptions)
  {
    if (configOptions == null)
      this.configOptions = "";
    else
      this.configOptions = configOptions;
  }

  public String getCreateMap()
  {
    return this.createMap;
  }

  public void setCreateMap(String createMap)
  {
    if (createMap == null)
      this.createMap = "NotExist";
    else
      this.createMap = createMap;
  }

  public String getTransactionMode()
  {
    return this.transactionMode;
  }

  public void setTransactionMode(String transactionMode)
  {
    if (transactionMode == null)
      this.transactionMode = "NoTransactions";
    else
      this.transactionMode = transactionMode;
  }

  public String getLogConfigFile()
  {
    return this.logConfigFile;
  }

  public void setLogConfigFile(String file)
  {
    if (file == null)
      this.logConfigFile = "ddlogging.properties";
    else
      this.logConfigFile = file;
  }

  public int getResultMemorySize()
  {
    return this.resultMemorySize;
  }

  public void setResultMemorySize(int resultMemorySize)
  {
    this.resultMemorySize = resultMemorySize;
  }

  public void setSchemaMap(String schemaMap)
  {
    this.schemaMap = (schemaMap == null ? "" : schemaMap);
  }

  public String getSchemaMap()
  {
    return this.schemaMap;
  }

  /**
   * Alias for schemaMap: both names read and write the same field, and the loader also accepts a
   * "schemadefinition" key when "schemamap" is absent.
   */
  public String getSchemaDefinition()
  {
    return getSchemaMap();
  }

  public void setSchemaDefinition(String url)
  {
    setSchemaMap(url);
  }

  public void setDecimalRoundingMethod(String decimalRoundingMethod)
  {
    this.decimalRoundingMethod = decimalRoundingMethod;
  }

  public String getDecimalRoundingMethod()
  {
    return this.decimalRoundingMethod;
  }

  public void setStringTruncationMethod(String stringTruncationMethod)
  {
    this.stringTruncationMethod = stringTruncationMethod;
  }

  public String getStringTruncationMethod()
  {
    return this.stringTruncationMethod;
  }

  public void setBinaryTruncationMethod(String binaryTruncationMethod)
  {
    this.binaryTruncationMethod = binaryTruncationMethod;
  }

  public String getBinaryTruncationMethod()
  {
    return this.binaryTruncationMethod;
  }

  public void setTimeLiteralDefaultTimezone(String timeLiteralDefaultTimezone)
  {
    this.timeLiteralDefaultTimezone = timeLiteralDefaultTimezone;
  }

  public String getTimeLiteralDefaultTimezone()
  {
    return this.timeLiteralDefaultTimezone;
  }

  public void setDebugRecord(String debugRecord)
  {
    this.debugRecord = debugRecord;
  }

  public String getDebugRecord()
  {
    return this.debugRecord;
  }

  public void setDebugPlayback(String debugPlayback)
  {
    this.debugPlayback = debugPlayback;
  }

  public String getDebugPlayback()
  {
    return this.debugPlayback;
  }

  /**
   * The four numeric settings (stmtcalllimit, readahead, fetchsize, refreshdirtycache) are written
   * only when they differ from 0, 0, 100 and 1. Every other key is always passed to
   * upsertReference. The key "authenticationMethod" keeps its mixed case, and the loader looks it
   * up with the same spelling.
   */
  @Override
  protected void implAddProperties(Reference ref)
  {
    if (this.stmtCallLimit != 0) {
      upsertReference(ref, "stmtcalllimit", Integer.toString(this.stmtCallLimit));
    }

    upsertReference(ref, "stmtcalllimitbehavior", this.stmtCallLimitBehavior);
    upsertReference(ref, "authenticationMethod", this.authenticationMethod);
    upsertReference(ref, "readonly", new Boolean(this.readOnly).toString());
    upsertReference(ref, "configoptions", this.configOptions);
    upsertReference(ref, "createmap", this.createMap);
    if (this.readAhead != 0) {
      upsertReference(ref, "readahead", Integer.toString(this.readAhead));
    }

    if (this.fetchSize != 100) {
      upsertReference(ref, "fetchsize", Integer.toString(this.fetchSize));
    }

    if (this.refreshDirtyCache != 1) {
      upsertReference(ref, "refreshdirtycache", Integer.toString(this.refreshDirtyCache));
    }

    upsertReference(ref, "transactionmode", this.transactionMode);
    upsertReference(ref, "logconfigfile", this.logConfigFile);
    upsertReference(ref, "schemamap", this.schemaMap);
    upsertReference(ref, "debugrecord", this.debugRecord);
    upsertReference(ref, "debugplayback", this.debugPlayback);
    upsertReference(ref, "decimalroundingmethod", this.decimalRoundingMethod);
    upsertReference(ref, "stringtruncationmethod", this.stringTruncationMethod);
    upsertReference(ref, "binarytruncationmethod", this.binaryTruncationMethod);
    upsertReference(ref, "timeliteraldefaulttimezone", this.timeLiteralDefaultTimezone);
  }

  /**
   * Emits the same keys in the same order as implAddProperties, with the same default checks on
   * the numeric settings. Null values such as an unset debugRecord are dropped, but empty strings
   * are kept. A fresh instance therefore gives
   * "stmtcalllimitbehavior=ErrorAlways;readonly=false;configoptions=;createmap=NotExist;transactionmode=NoTransactions;logconfigfile=ddlogging.properties;schemamap=;decimalroundingmethod=Round;stringtruncationmethod=Truncate;binarytruncationmethod=Keep;timeliteraldefaulttimezone=Local".
   */
  @Override
  protected String implGetPropertyNameValuePairs()
    throws SQLException
  {
    StringBuilder sb = new StringBuilder();
    if (this.stmtCallLimit != 0) {
      append(sb, "stmtcalllimit", this.stmtCallLimit);
    }
    append(sb, "stmtcalllimitbehavior", this.stmtCallLimitBehavior);
    append(sb, "authenticationMethod", this.authenticationMethod);
    append(sb, "readonly", this.readOnly);
    append(sb, "configoptions", this.configOptions);
    append(sb, "createmap", this.createMap);
    if (this.readAhead != 0) {
      append(sb, "readahead", this.readAhead);
    }

    if (this.fetchSize != 100) {
      append(sb, "fetchsize", this.fetchSize);
    }

    if (this.refreshDirtyCache != 1) {
      append(sb, "refreshdirtycache", this.refreshDirtyCache);
    }

    append(sb, "transactionmode", this.transactionMode);
    append(sb, "logconfigfile", this.logConfigFile);
    append(sb, "schemamap", this.schemaMap);
    append(sb, "debugrecord", this.debugRecord);
    append(sb, "debugplayback", this.debugPlayback);
    append(sb, "decimalroundingmethod", this.decimalRoundingMethod);
    append(sb, "stringtruncationmethod", this.stringTruncationMethod);
    append(sb, "binarytruncationmethod", this.binaryTruncationMethod);
    append(sb, "timeliteraldefaulttimezone", this.timeLiteralDefaultTimezone);
    return sb.toString();
  }

  /**
   * A null value adds nothing. The ';' goes only between pairs, never at the start or end, and
   * keys and values are appended as they are, without escaping.
   */
  protected static void append(StringBuilder sb, String k, String v)
  {
    if (v == null) {
      return;
    }

    if (sb.length() > 0) {
      sb.append(';');
    }

    sb.append(k).append('=').append(v);
  }

  /**
   * The int settings reach this overload through widening to long.
   */
  protected static void append(StringBuilder sb, String k, long v)
  {
    append(sb, k, Long.toString(v));
  }
  protected static void append(StringBuilder sb, String k, boolean v) {
    append(sb, k, Boolean.toString(v));
  }

  /**
   * v.toString() is called directly, so this overload needs a non-null URI.
   */
  protected static void append(StringBuilder sb, String k, URI v) {
    append(sb, k, v.toString());
  }
}
