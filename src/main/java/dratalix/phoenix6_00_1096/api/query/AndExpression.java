/*
 * Logical AND node over a flat operand list inherited from CompositeExpression; its cost is the
 * sum of its operand costs, and duplicate and clone build deep copies.
 */
package dratalix.phoenix6_00_1096.api.query;

import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.sql.SqlException;

/**
 * Expression representing a logical AND operation.
 */
public class AndExpression extends CompositeExpression {
	static String footprint = "$Revision$";

	public AndExpression(Expression x1, Expression x2) {
		super(Expression.AND);
		addOperand(x1);
		addOperand(x2);
	}

	/**
	 * Creates an AND with no operands; only duplicate calls it, then fills it with copies of the
	 * operands.
	 */
	private AndExpression() {
		super(Expression.AND);
	}

	@Override
	public void accept(QueryVisitor visitor) throws SqlException {
		visitor.visit(this);
	}

	@Override
	public int getCost() {
		// Example: an equality comparison (100) ANDed with an EXISTS test (50) costs 150.
		int cost = 0;
		for (int i = 0; i < operands.size(); i++) {
			cost += operands.get(i).getCost();
		}
		return cost;
	}

	@Override
	public ColumnMetadata getColumn() {
		return null;
	}

	@Override
	public Expression duplicate() {
		AndExpression exp = new AndExpression();
		copyOperandsTo(exp);
		return exp;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return duplicate();
	}
}
