/*
 * Keeps an ordered set of column readers, keyed by each reader's name, on top of the base table
 * metadata, and answers lookups by position or by name. addColumn fills the set. getColumnIndex
 * turns an unknown name into an ErrorFactory error, while findColumn can fall back to a
 * case-insensitive scan. The descriptor identifier is only stored and handed back.
 */
package dratalix.phoenix6_00_1096.api.io;

import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.metadata.BaseTableMeta;
import dratalix.phoenix6_00_1096.api.parser.ParseMarker;
import dratalix.phoenix6_00_1096.sql.NameFactory;
import dratalix.phoenix6_00_1096.sql.SqlException;
import dratalix.phoenix6_00_1096.sql.lib.ColumnList;

public abstract class AbstractColumnSet extends BaseTableMeta
{
	static String footprint = "$Revision$";

	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	public static final int KIND_3 = 3;
	
	private NameFactory.Identifier descriptor;
	
	private final ColumnList columns = new ColumnList();

	public void setDescriptor(NameFactory.Identifier name)
	{
		this.descriptor = name;
	}

	public NameFactory.Identifier getDescriptor2()
	{
		return this.descriptor;
	}

	public int getColumnCount()
	{
		return this.columns.size();
	}

	public AbstractReader getColumnAt(int ix)
	{
		return (AbstractReader) this.columns.get(ix);
	}

	public AbstractReader getColumnByName(String key)
	{
		return (AbstractReader) this.columns.get(key);
	}

	public void addColumn(AbstractReader column)
	{
		// The key is taken from the reader itself, so name lookups match whatever getName()
		// returned when the column was added.
		this.columns.put(column.getName(), column);
	}

	@Override
	public int getColumnIndex(String columnName) throws SqlException
	{
		int iix = columns.getIndex(columnName);
		// getIndex reports an exact-name miss as -1, and this method turns that into an error
		// instead of returning it.
		if (iix == -1)
			throw ErrorFactory.error(421, columnName);
		return iix;
	}

	public AbstractReader findColumn(String search, boolean retry)
	{
		AbstractReader mc = null;
		int iix;
		iix = columns.getIndex(search);
		// The slower scan runs only on a miss with retry set, and the first column in insertion
		// order whose name matches ignoring case wins.
		if (iix == -1 && retry)
		{
			// fall back to a case-insensitive search
			for (int ix = 0; ix < columns.size(); ix++)
			{
				mc = (AbstractReader) columns.get(ix);
				if (search.equalsIgnoreCase(mc.getName()))
					return mc;
			}
			return null;
		}
		mc = (AbstractReader) columns.get(iix);
		return mc;
	}

	public void populate(RestSession st, ParseMarker mark) throws SqlException
	{
		// This base version always throws.
		throw ErrorFactory.error(9073);
	}
}
