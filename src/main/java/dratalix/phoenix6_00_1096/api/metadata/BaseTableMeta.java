/*
 * Abstract table contract: look up a column's index by name (which may throw SqlException), report
 * a native name and give the native database descriptor.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import dratalix.phoenix6_00_1096.sql.SqlException;

public abstract class BaseTableMeta extends MetadataBase
{

	static String footprint = "$Revision$";

	public abstract int getColumnIndex(String colname) throws SqlException;
	public abstract String getNativeName();
	
	public abstract NativeMetaDatabase getDescriptor();
}
