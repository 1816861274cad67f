/*
 * Unary node over one child. Unlike the UnaryNode default, its cost is a fixed 50 rather than the
 * child's cost, and copies duplicate the child subtree.
 */
package dratalix.phoenix6_00_1096.api.query;

import dratalix.phoenix6_00_1096.sql.SqlException;

public class Distinct extends UnaryNode
{
    static String footprint = "$Revision$";

    public Distinct(Expression child)
    {
	super(31, child);
    }

    public int getCost()
    {
	return 50;
    }

    public void accept(QueryVisitor visitor) throws SqlException
    {
	visitor.visit(this);
    }

    public Expression duplicate()
    {
	return new Distinct(getChild().duplicate());
    }

    public Object clone() throws CloneNotSupportedException
    {
	return duplicate();
    }
}
