/*
 * Composite of operand expressions, built from two and given no column of its own. Copies are made
 * by copying the operands into an empty instance made by the private constructor.
 */
package dratalix.phoenix6_00_1096.api.query;

import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.sql.SqlException;

public class Union extends CompositeExpression
{
    static String footprint = "$Revision$";

    public Union(Expression first, Expression second)
    {
	super(29);
	addOperand(first);
	addOperand(second);
    }

    private Union()
    {
	super(29);
    }

    public void accept(QueryVisitor visitor) throws SqlException
    {
	visitor.visit(this);
    }

    /**
     * Takes the cheapest operand cost and divides it by the operand count using integer division;
     * for example, costs 10 and 40 give 10 / 2 = 5. With no operands the result is 0.
     */
    public int getCost()
    {
	int cost = operands.size() == 0 ? 0 : Integer.MAX_VALUE;
	for (int i = 0; i < operands.size(); i++)
	    cost = Math.min(cost, operands.get(i).getCost());

	if (cost != 0)
	    cost /= operands.size();

	return cost;
    }

    public ColumnMetadata getColumn()
    {
	return null;
    }

    public Expression duplicate()
    {
	Union newUnion = new Union();
	copyOperandsTo(newUnion);
	return newUnion;
    }

    public Object clone() throws CloneNotSupportedException
    {
	return duplicate();
    }
}
