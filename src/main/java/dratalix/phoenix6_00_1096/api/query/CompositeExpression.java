/*
 * Keeps an ordered operand list for n-ary logical nodes. addOperand merges a child that carries
 * the same operator, and copyOperandsTo deep-copies the list into another node.
 */
package dratalix.phoenix6_00_1096.api.query;

import java.util.ArrayList;

/**
 * Base class for logical AND and OR expressions.
 */
public abstract class CompositeExpression extends Expression {
	static String footprint = "$Revision$";

	protected ArrayList<Expression> operands;

	protected CompositeExpression(int operator) {
		super(operator);
		this.operands = new ArrayList<>();
	}

	public void addOperand(Expression exp) {
		// Flattens one level: adding AND(b, c) to AND(a) gives operands [a, b, c], sharing b and c
		// rather than copying them. Any expression with this operator code must be a
		// CompositeExpression, or the cast fails.
		if (exp.getOperator() == operator) {
			CompositeExpression exp2 = (CompositeExpression)exp;
			for (int i = 0; i < exp2.getOperandCount(); i++) {
				operands.add(exp2.getOperand(i));
			}
		} else
			operands.add(exp);
	}

	public int getOperandCount() {
		return operands.size();
	}

	public Expression getOperand(int index) {
		return operands.get(index);
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	protected void copyOperandsTo(CompositeExpression exp) {
		for (int i = 0, n = operands.size(); i < n; i++) {
			Expression xp = operands.get(i);
			exp.addOperand(xp.duplicate());
		}
	}
}
