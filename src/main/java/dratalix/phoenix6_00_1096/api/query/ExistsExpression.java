/*
 * EXISTS node wrapping one child. Its cost is fixed at 50 whatever the child is, and duplicate and
 * clone copy the child deeply.
 */
package dratalix.phoenix6_00_1096.api.query;

import dratalix.phoenix6_00_1096.sql.SqlException;

/**
 * Expression representing an existential qualifier.
 */
public class ExistsExpression extends UnaryNode {
	static String footprint = "$Revision$";

	public ExistsExpression(Expression child) {
		super(Expression.EXISTS, child);
	}

	@Override
	public int getCost() {
		return 50;
	}

	@Override
	public void accept(QueryVisitor visitor) throws SqlException {
		visitor.visit(this);
	}

	@Override
	public Expression duplicate() {
		return new ExistsExpression(getChild().duplicate());
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return duplicate();
	}
}
