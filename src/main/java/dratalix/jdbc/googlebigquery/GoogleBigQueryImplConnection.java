/*
 * Adapts the generic AbstractConnection to BigQuery: it names the product, turns type ids into
 * native names through the factory type table, maps error codes to SQL states and builds the
 * metadata object. Its escape translator uses two regexes to sort native escape text into queries
 * and DML or DDL. getSchemaMapName can replace the user with the account identity when no schema
 * map, database name or session map is set.
 */
package dratalix.jdbc.googlebigquery;

import java.sql.SQLException;
import java.util.regex.Pattern;

import dratalix.jdbc.base6_00_000569.ConnectionProperties;
import dratalix.jdbc.base6_00_000569.EscapeTranslator;
import dratalix.jdbc.base6_00_000569.NativeEscape;
import dratalix.jdbc.googlebigquery.adapter.GoogleBigQueryFactory;
import dratalix.phoenix6_00_1096.api.AbstractConnection;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.api.zephyr.ZephyrColumnType;
import dratalix.phoenix6_00_1096.jdbc.EscapeTranslatorImpl;
import dratalix.phoenix6_00_1096.sql.error.SqlErrors;

public class GoogleBigQueryImplConnection extends AbstractConnection
{
  /**
   * With CASE_INSENSITIVE "select" matches too, and with DOTALL the statement may span
   * lines. An optional #standardSQL or #legacySQL tag may come first, but it must be followed by whitespace.
   */
  private static Pattern selectPattern = Pattern.compile("^((#standardSQL|#legacySQL)[ \\t\\r\\n]+)?(SELECT|WITH)\\s.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  /**
   * Follows the same prefix rules as selectPattern. Text with leading whitespace, or with no
   * whitespace after the keyword (as in "SELECT*FROM t"), matches neither pattern and is sent as
   * DDL.
   */
  private static Pattern dmlPattern = Pattern.compile("^((#standardSQL|#legacySQL)[ \\t\\r\\n]+)?(INSERT|UPDATE|DELETE|MERGE)\\s.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  @Override
  public String getProductName()
  {
    return "GoogleBigQuery";
  }

  @Override
  public String getTypeName(int typeId)
  {
    // The type table entry for typeId must be a ZephyrColumnType, otherwise the cast throws
    // ClassCastException.
    ZephyrColumnType columnType = (ZephyrColumnType)GoogleBigQueryFactory.TYPE_FACTORY.getType(typeId);
    return columnType.getNativeName();
  }

  @Override
  public String getStateString(int code)
  {
    return SqlErrors.getStateString(code);
  }

  @Override
  public EscapeTranslator createEscapeTranslator() throws SQLException {
    return new EscapeTranslatorImpl(this) {
      // Queries and DML pass through as native SQL; anything else is sent as native DDL
      @Override
      public String translateNativeEscape(NativeEscape escape) throws SQLException {
        String sql = escape.getText();
        String translated;
        // Example: "WITH a AS (SELECT 1) SELECT * FROM a" becomes "NATIVE WITH a AS ...", while
        // "CREATE TABLE t (x INT64)" becomes "NATIVE DDL CREATE TABLE t (x INT64)".
        if (GoogleBigQueryImplConnection.selectPattern.matcher(sql).matches())
        {
          translated = "NATIVE " + sql;
        }
        else if (GoogleBigQueryImplConnection.dmlPattern.matcher(sql).matches())
        {
          translated = "NATIVE " + sql;
        }
        else
          translated = "NATIVE DDL " + sql;

        return translated;
      }
    };
  }

  @Override
  protected ConnectionProperties createImplDatabaseMetaData() throws SQLException {
    return new GoogleBigQueryDatabaseMetaData(this);
  }

  @Override
  public String getSchemaMapName(String user, String name)
    throws SQLException
  {
    String identity = null;
    // The user is replaced only when createmap is not Session (in any case) and both schemamap and
    // databasename are empty; otherwise it is passed on unchanged.
    if ((!"Session".equalsIgnoreCase(this.properties.get("createmap"))) && (StringUtils.isEmpty(this.properties.get("schemamap"))) && (StringUtils.isEmpty(this.properties.get("databasename"))))
    {
      if ("ServiceAccount".equalsIgnoreCase(this.properties.get("authenticationMethod")))
        identity = this.properties.get("ServiceAccountEmail");
      else
        identity = this.properties.get("clientid");
      // Long identities are shortened to their first and last 15 characters
      int length = identity == null ? 0 : identity.length();
      // Example: a 40-character email keeps characters 0-14 and 25-39, giving 30 characters; an
      // identity of exactly 30 is kept whole.
      if (length > 30)
        identity = identity.substring(0, 15) + identity.substring(length - 15);
      if (identity != null)
        user = identity;
    }

    return super.getSchemaMapName(user, name);
  }
}
