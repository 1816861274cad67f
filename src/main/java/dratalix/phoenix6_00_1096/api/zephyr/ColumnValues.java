/*
 * Bundles one row's values with the table and column metadata they belong to; the constructor
 * stores the given references, including the values array, without copying them.
 */
package dratalix.phoenix6_00_1096.api.zephyr;

import dratalix.phoenix6_00_1096.api.Marker2;
import dratalix.phoenix6_00_1096.api.Table;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.MetaObject;

public class ColumnValues implements Marker2
{
	public Object[] values;

	public MetaObject table;
	public ColumnMetadata[] columns;
	public int index;

	public ColumnValues(Table table, ColumnMetadata[] cols, int index, Object[] values)
	{
		this.table = table;
		this.columns = cols;
		this.index = index;
		this.values = values;
	}
}
