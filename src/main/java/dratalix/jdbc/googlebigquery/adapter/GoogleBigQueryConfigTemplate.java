/*
 * Defines the BigQuery-specific connection settings once, as a singleton that the driver passes to
 * its registration. The private constructor registers each setting with the base settings list as
 * a name, a short alias, an integer kind, a default, bounds or choice values, and an optional
 * rule. getTabs groups property names under display tabs in a fixed order. The public constants
 * supply several of those defaults and bounds.
 */
package dratalix.jdbc.googlebigquery.adapter;

import java.util.LinkedHashMap;
import java.util.Map;

import dratalix.phoenix6_00_1096.api.props.AlwaysDefaultRule;
import dratalix.phoenix6_00_1096.api.props.BasePropertyDefinitions;

public class GoogleBigQueryConfigTemplate extends BasePropertyDefinitions
{
  public static final String BINARY_LENGTH_NAME = "BinaryLength";
  public static final int BINARY_LENGTH_MAX = 65535;
  public static final int BINARY_LENGTH_MIN = 1;
  public static final int INT_MAX_LIMIT = 2147483647;
  public static final String INCLUDE_MODE = "Include";
  public static final String STRIP_MODE = "Strip";
  public static final String EXCLUDE_MODE = "Exclude";
  public static final String UPPER_MODE = "Upper";
  public static final int ZERO = 0;
  public static final int FIVE = 5;
  public static final boolean LOCAL_TABLES_DEFAULT = false;
  public static final boolean MAP_SYSTEM_COLUMN_NAMES_DEFAULT = false;
  public static final boolean PERSIST_METAMAP_DEFAULT = false;
  public static final String POSITION_NAME = "position";
  public static final int ONE = 1;
  public static final int TWENTY = 20;
  public static final String SCHEMA_SET_NAME = "SchemaSet";
  public static final boolean SHOW_INTERNAL_TABLES_DEFAULT = false;
  public static final String STRIP_MODE_DEFAULT = "Strip";
  public static final boolean UPPERCASE_IDENTIFIERS_DEFAULT = true;
  public static final boolean USE_INTEGRATION_NAMES_DEFAULT = false;
  public static final String VARCHAR_LENGTH_NAME = "VarcharLength";
  public static final int VARCHAR_LENGTH_MAX = 65535;
  public static final int VARCHAR_LENGTH_MIN = 1;
  public static final int VARCHAR_LENGTH_LIMIT = 2147483647;
  /**
   * Created eagerly during class initialization; the constructor is private, so this is the only
   * instance.
   */
  public static final GoogleBigQueryConfigTemplate INSTANCE = new GoogleBigQueryConfigTemplate();

  private GoogleBigQueryConfigTemplate()
  {
    super("dratalix.jdbc.googlebigquery.GoogleBigQueryLocal");

    // The default is 65535, the value of BINARY_LENGTH_MAX, while the accepted range runs from 1
    // to INT_MAX_LIMIT; VarcharLength below follows the same pattern.
    getSettings().addBoundedProperty(BINARY_LENGTH_NAME, "blen", 7, Integer.valueOf(65535), BINARY_LENGTH_MIN, INT_MAX_LIMIT, null);
    // Choice settings take their allowed values from sets inherited from BasePropertyDefinitions,
    // and their default literals equal the Include, Strip, Exclude and Upper mode constants.
    getSettings().addChoiceProperty("customprefix", "cpx", 11, "Include", PREFIX_VALUES, null);
    getSettings().addBoundedProperty("customprefixname", "cpxn", 11, null, 0, INT_MAX_LIMIT, null);
    // The only choice setting given a rule, AlwaysDefaultRule, where the others pass null.
    getSettings().addChoiceProperty("customsuffix", "csx", 11, "Strip", SUFFIX_VALUES, AlwaysDefaultRule.INSTANCE);
    getSettings().addChoiceProperty("deletedrowsbehavior", "drb", 11, "Exclude", DELETED_VALUES, null);
    getSettings().addChoiceProperty("identifiercase", "idc", 11, "Upper", IDENTIFIER_CASE_VALUES, null);
    // No default, and a range of 0 to 5, the values of ZERO and FIVE.
    getSettings().addBoundedProperty("keywordconflictsuffix", "kcs", 3, null, 0, 5, null);
    // Boolean settings take their defaults from the matching constants, which are all false except
    // for uppercaseidentifiers.
    getSettings().addProperty("localtables", "ltb", 11, Boolean.valueOf(LOCAL_TABLES_DEFAULT), null);
    getSettings().addProperty("mapsystemcolumnnames", "mscn", 11, Boolean.valueOf(MAP_SYSTEM_COLUMN_NAMES_DEFAULT), null);
    getSettings().addProperty("persistmetamap", "pmap", 11, Boolean.valueOf(PERSIST_METAMAP_DEFAULT), null);
    // Default "position", with bounds 1 and 20, the values of ONE and TWENTY.
    getSettings().addBoundedProperty("positionname", "posn", 11, POSITION_NAME, 1, 20, null);
    getSettings().addBoundedProperty(SCHEMA_SET_NAME, "sset", 7, null, 0, Integer.MAX_VALUE, null);
    getSettings().addProperty("showinternaltables", "sit", 11, Boolean.valueOf(SHOW_INTERNAL_TABLES_DEFAULT), null);
    getSettings().addChoiceProperty("specialcharbehavior", "scb", 11, "Strip", SPECIAL_CHAR_VALUES, null);
    // The only bounded setting given a rule, NoOpRule.
    getSettings().addBoundedProperty("subtracttables", "subt", 11, null, 0, Integer.MAX_VALUE, BasePropertyDefinitions.NoOpRule.INSTANCE);
    getSettings().addProperty("uppercaseidentifiers", "uci", 11, Boolean.valueOf(UPPERCASE_IDENTIFIERS_DEFAULT), null);
    getSettings().addProperty("useintegrationnames", "uin", 11, Boolean.valueOf(USE_INTEGRATION_NAMES_DEFAULT), null);
    getSettings().addBoundedProperty(VARCHAR_LENGTH_NAME, "vlen", 7, Integer.valueOf(65535), VARCHAR_LENGTH_MIN, VARCHAR_LENGTH_LIMIT, null);
  }

  @Override
  public Map<String, String[]> getTabs()
  {
    // LinkedHashMap keeps insertion order, so callers see Database, Connection, Billing, Proxy,
    // Performance, Schema and Diagnostics, then the last entry holding configoptions and user.
    Map<String, String[]> tabs = new LinkedHashMap<>();
    tabs.put("Database", new String[] { "project", "dataset", "databasename", "syntax", "location", "jsonFormat", "allowLargeResults", "legacyDataset", "legacyTable" });

    // clientid and serviceAccountEmail are the identities the connection may put in place of the
    // user for schema mapping.
    tabs.put("Connection", new String[] { "authenticationmethod", "securitytoken", "clientid", "clientsecret", "serviceAccountEmail", "serviceAccountPrivateKey", "accesstoken", "refreshtoken", "scope", "kmskeyname" });

    tabs.put("Billing", new String[] { "maximumBillingTier", "maximumBytesBilled" });
    tabs.put("Proxy", new String[] { "proxyhost", "proxyport", "proxyuser", "proxypassword" });
    // wsfetchsize here is the setting GoogleBigQueryBuilder reads for its page size.
    tabs.put("Performance", new String[] { "jobtimeout", "useQueryCache", "transactionmode", "readonly", "readahead", "wsfetchsize", "wspoolsize", "wsretrycount", "wstimeout", "fetchsize", "createmap", "schemamap", "refreshschema", "refreshdirtycache", "stmtcalllimit", "stmtcalllimitbehavior" });

    tabs.put("Schema", new String[] { "schemaset", "binarylength", "varcharlength", "keywordconflictsuffix" });
    tabs.put("Diagnostics", new String[] { "debugrecord", "logconfigfile" });
    tabs.put("", new String[] { "configoptions", "user" });
    return tabs;
  }
}
