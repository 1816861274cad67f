/*
 * Leaf expression holding a fixed value. It has no column and a cost of 1, and visitors reach it
 * through the empty default in QueryVisitor unless they override it.
 */
package dratalix.phoenix6_00_1096.api.query;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;

public class Constant extends LeafNode
{
    static String footprint = "$Revision$";

    private Object value;

    public Constant(Object value)
    {
	super(36);
	this.value = value;
    }

    public ColumnMetadata getColumn()
    {
	return null;
    }

    public void accept(QueryVisitor visitor) throws ConversionException
    {
	visitor.visit(this);
    }

    public int getCost()
    {
	return 1;
    }

    /**
     * The copy shares the value object rather than copying it.
     */
    public Expression duplicate()
    {
	return new Constant(value);
    }

    public Object getValue()
    {
	return value;
    }

    public Object clone() throws CloneNotSupportedException
    {
	return duplicate();
    }
}
