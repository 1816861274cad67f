/*
 * Holds a set of distinct values for one column type and serves as the value list of an IN
 * expression. Values are added one at a time. readAll returns them in the set's unordered
 * iteration, and readValues converts them when a different type is requested.
 */
package dratalix.phoenix6_00_1096.api.query;

import java.util.ArrayList;
import java.util.HashSet;

import dratalix.phoenix6_00_1096.api.Checks;
import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.type.DataType;
import dratalix.phoenix6_00_1096.sql.SqlException;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * Collects distinct values of one column type. When the values are read for
 * another type, each non-null value is converted to that type first.
 */
public class ValueCollector implements ValueSource
{
    static String footprint = "$Revision$";

    public final int index;
    private final ColumnType type;

    private final HashSet<Object> values = new HashSet<Object>();

    public ValueCollector(int index, DataType type)
    {
	this.index = index;
	this.type = (ColumnType)type;
    }
    
    public Object readValue(AbstractConnection ctx, DataType type)
	throws SqlException 
    {
	Checks.check(false);
	return readValues(ctx, type);
    }
    
    public Object readSingle(AbstractConnection ctx) throws SqlException
    {
	Checks.check(false);
	return readAll(ctx);
    }

    public Object[] readValues(AbstractConnection ctx, DataType type)
	throws SqlException
    {
	// The type check compares references, so only the very object held here skips conversion. On
	// the other branch, null values are dropped and each converted value is kept. A SqlException
	// with code -3401 keeps the unconverted value, and any other failure drops it; for example,
	// {1, null, "x"} yields one value when "x" fails with another code.
	if (type != this.type)
	{
	    final ArrayList<Object> list = new ArrayList<Object>();
	    for (Object value : this.values)
	    {
		if (value == null)
		    continue;

		try
		{
		    value = ((ColumnType)type).convert(
			ctx.getSqlContext(), value, (ColumnType)type);
		    list.add(value);
		}
		catch (SqlException e)
		{
		    if (e.getErrorCode() == -3401)
			list.add(value);
		}
		catch (Exception e)
		{
		}
	    }

	    return list.toArray(new Object[list.size()]);
	}

	return readAll(ctx);
    }

    public Object[] readAll(AbstractConnection ctx) throws SqlException
    {
	Object[] result = new Object[this.values.size()];
	this.values.toArray(result);
	return result;
    }

    public ColumnType getType2()
    {
	return type;
    }

    public void addValue(Object value)
    {
	this.values.add(value);
    }

    public void clear()
    {
	this.values.clear();
    }

    public int size()
    {
	return this.values.size();
    }

    public boolean isNullable(int index)
    {
        return false;
    }

    public DataType getType()
    {
        return getType2();
    }
}
