/*
 * Restores PhoenixDataSource's single own setting, the log config file, from the "logconfigfile"
 * Reference entry; when the entry is absent, the field keeps its default "ddlogging.properties".
 */
package dratalix.phoenix6_00_1096.jdbcx;

import javax.naming.RefAddr;
import javax.naming.Reference;

import dratalix.jdbcx.base6_00_000569.BaseDataSource;
import dratalix.jdbcx.base6_00_000569.DataSourceObjectFactory;

public class PhoenixDataSourcePropertyLoader extends DataSourceObjectFactory
{
  static String footprint = "$Revision$";

  @Override
  protected void implLoadProperties(Reference ref, BaseDataSource base)
  {
    PhoenixDataSource ds = (PhoenixDataSource)base;

    RefAddr addr = null;
    if ((addr = ref.get("logconfigfile")) != null)
      ds.logConfigFile = ((String)addr.getContent());
  }
}
