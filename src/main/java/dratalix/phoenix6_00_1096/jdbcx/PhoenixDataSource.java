/*
 * A data source whose only setting of its own is the log config file, and which starts logging the
 * same way as CloudDataSource. It derives a database name from the database name or the user, and
 * installs a built log spec as spy attributes only when none were set. The setting is written to a
 * JNDI Reference and to the name=value string under "logconfigfile", and
 * PhoenixDataSourcePropertyLoader reads it back. A set of deprecated lower-case proxy accessors
 * forwards to the base class's proxy properties.
 */
package dratalix.phoenix6_00_1096.jdbcx;

import java.net.URI;
import java.sql.SQLException;

import javax.naming.Reference;

import dratalix.jdbcx.base6_00_000569.BaseDataSource;
import dratalix.phoenix6_00_1096.api.core.StringUtils;
import dratalix.phoenix6_00_1096.jdbc.CloudConnectionBase;

public abstract class PhoenixDataSource extends BaseDataSource
{
  private static final long serialVersionUID = -5744394006115800050L;
  String logConfigFile = "ddlogging.properties";

  @Override
  protected void initializeLogging()
  {
    String dbname = getActualDatabaseName();
    String cloudLogSpec = CloudConnectionBase.buildCloudLogSpec(this.logConfigFile, dbname);
    // Explicit spy attributes win, and they are set before super.initializeLogging() so that the
    // base initialization sees them.
    if ((cloudLogSpec != null) && getSpyAttributes() == null) {
      setSpyAttributes(cloudLogSpec);
    }
    super.initializeLogging();
  }

  protected String getActualDatabaseName() {
    String dbname = getDatabaseName();
    String uid = getUser();

    // An empty user falls back to "none"; any other user is passed through toIdentifier and
    // offered after the configured database name.
    return CloudConnectionBase.firstNonEmpty(dbname, StringUtils.isEmpty(uid) ? "none" : CloudConnectionBase.toIdentifier(uid));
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

  /**
   * The deprecated spellings differ only in capitalisation and forward to the base methods, so
   * both spellings read and write the same proxy value.
   */
  @Deprecated
  public void setProxyhost(String proxyHost)
  {
    super.setProxyHost(proxyHost);
  }

  @Deprecated
  public String getProxyhost() {
    return super.getProxyHost();
  }
  @Deprecated
  public void setProxyport(int proxyPort) {
    super.setProxyPort(proxyPort);
  }
  @Deprecated
  public Integer getProxyport() {
    return super.getProxyPort();
  }
  @Deprecated
  public void setProxyuser(String proxyUser) {
    super.setProxyUser(proxyUser);
  }
  @Deprecated
  public String getProxyuser() {
    return super.getProxyUser();
  }
  @Deprecated
  public void setProxypassword(String proxyPassword) {
    super.setProxyPassword(proxyPassword);
  }
  @Deprecated
  public String getProxypassword() {
    return super.getProxyPassword();
  }

  /**
   * Only the log config file is added here; the base class handles every other property.
   */
  @Override
  protected void implAddProperties(Reference ref) {
    upsertReference(ref, "logconfigfile", this.logConfigFile);
  }

  @Override
  protected String implGetPropertyNameValuePairs() throws SQLException
  {
    StringBuilder sb = new StringBuilder();
    // Yields "logconfigfile=ddlogging.properties" when the setting was never changed.
    append(sb, "logconfigfile", this.logConfigFile);
    return sb.toString();
  }

  /**
   * A null value adds nothing, and the ';' goes only between pairs.
   */
  protected static void append(StringBuilder sb, String k, String v)
  {
    if (v != null) {
      if (sb.length() > 0) {
        sb.append(';');
      }
      sb.append(k).append('=').append(v);
    }
  }

  /**
   * The boxed overloads turn a null argument into a null string, so that pair is skipped.
   */
  protected static void append(StringBuilder sb, String k, Integer v)
  {
    append(sb, k, v == null ? null : Integer.toString(v.intValue()));
  }

  protected static void append(StringBuilder sb, String k, Long v) {
    append(sb, k, v == null ? null : Long.toString(v.longValue()));
  }

  protected static void append(StringBuilder sb, String k, Double v) {
    append(sb, k, v == null ? null : Double.toString(v.doubleValue()));
  }

  protected static void append(StringBuilder sb, String k, Boolean v) {
    append(sb, k, Boolean.toString(v.booleanValue()));
  }

  protected static void append(StringBuilder sb, String k, URI v) {
    append(sb, k, v == null ? null : v.toString());
  }
}
