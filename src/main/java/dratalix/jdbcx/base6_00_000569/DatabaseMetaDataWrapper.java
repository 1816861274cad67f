/*
 * Wraps a java.sql.DatabaseMetaData for a connection wrapper through initWrapper, and calls
 * cleanup() from finalize().
 */
package dratalix.jdbcx.base6_00_000569;

import java.sql.DatabaseMetaData;

public class DatabaseMetaDataWrapper
    extends AbstractMetaData
{
    private static String footprint = "$Revision: #1 $";

    public DatabaseMetaDataWrapper(java.sql.DatabaseMetaData obj,
                                   BaseConnectionWrapper con)
    {
        initWrapper(obj, (BaseConnectionWrapper) con);
    }

    protected void finalize() throws Throwable
    {
        super.cleanup();
    }
}
