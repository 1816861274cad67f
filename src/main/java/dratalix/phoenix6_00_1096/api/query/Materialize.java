/*
 * Unary node whose cost and column come from its child. ColumnBinder descends into its child
 * instead of binding it, so the wrapped subtree gets bound itself.
 */
package dratalix.phoenix6_00_1096.api.query;

import dratalix.phoenix6_00_1096.sql.SqlException;

public class Materialize extends UnaryNode
{
    static String footprint = "$Revision$";

    public Materialize(Expression child)
    {
	super(20, child);
    }

    public boolean isLeaf()
    {
	return false;
    }

    public void accept(QueryVisitor visitor) throws SqlException
    {
	visitor.visit(this);
    }

    public Expression duplicate()
    {
	return new Materialize(getChild().duplicate());
    }

    public Object clone() throws CloneNotSupportedException
    {
	return duplicate();
    }
}
