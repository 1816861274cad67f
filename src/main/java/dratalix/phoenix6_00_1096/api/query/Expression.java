/*
 * Abstract node of a query filter tree. Each node carries an operator code from the constants
 * below and supports visitor dispatch, deep duplication, a cost estimate and an optional column.
 * The static and/or helpers combine two trees while keeping AND and OR chains flat. They may
 * modify and return one of their arguments instead of building a new node.
 */
package dratalix.phoenix6_00_1096.api.query;

import java.util.Iterator;

import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.sql.SqlException;

/**
 * Expression tree node.
 */
public abstract class Expression {
	static String footprint = "$Revision$";

	public static final int NOT = 20;
	public static final int EQUAL = 21;
	public static final int LESS_THAN = 22;
	public static final int GREATER_THAN = 23;
	public static final int LESS_OR_EQUAL = 24;
	public static final int GREATER_OR_EQUAL = 25;
	public static final int NOT_EQUAL = 26;
	public static final int LIKE = 27;
	public static final int AND = 28;
	public static final int OR = 29;
	public static final int IN = 30;
	public static final int ALL = 31;
	public static final int EXISTS = 32;
	public static final int NOT_IN = 33;
	public static final int COLUMN = 34;
	public static final int LITERAL = 35;
	public static final int VALUE = 36;
	/**
	 * Fixed at construction; the AND and OR codes tell the combining helpers and addOperand which
	 * nodes may be merged.
	 */
	protected int operator;

	public abstract void accept(QueryVisitor visitor) throws SqlException;

	protected Expression(int operator) {
		this.operator = operator;
	}

	public int getOperator() {
		return operator;
	}

	public abstract Expression duplicate();

	public abstract boolean isLeaf();

	public abstract int getCost();

	public abstract ColumnMetadata getColumn();

	/**
	 * Null arguments act as identity, so and(null, x) returns x and and(null, null) returns null.
	 */
	public static Expression and(Expression exp1, Expression exp2) {
		if (exp1 == null) {
			if (exp2 == null)
				return null;
			else
				return exp2;
		} else if (exp2 == null)
			return exp1;
		// An existing AND on the left absorbs the right side in place, so the caller's left tree
		// is changed and returned.
		if (exp1.getOperator() == AND) {
			AndExpression exp = (AndExpression)exp1;
			if (exp2.getOperator() == AND) {
				AndExpression exp3 = (AndExpression)exp2;
				for (int i = 0; i < exp3.getOperandCount(); i++) {
					exp.addOperand(exp3.getOperand(i));
				}
			} else
				exp.addOperand(exp2);
			return exp;
		}
		// When only the right side is an AND, the left is dropped if a conjunct already matches
		// it. For example, adding a comparison that is already present returns the AND unchanged;
		// otherwise the left is appended at the end.
		if (exp2.getOperator() == AND) {
			AndExpression exp = (AndExpression)exp2;
			for (Iterator<Expression> i = exp.operands.iterator(); i.hasNext();) {
				Expression exp3 = i.next();
				if (exp3.matches(exp1)) // Remove redundancy
					return exp;
			}
			exp.addOperand(exp1);
			return exp;
		}
		return new AndExpression(exp1, exp2);
	}

	public static Expression or(Expression exp1, Expression exp2) {
		if (exp1 == null) {
			if (exp2 == null)
				return null;
			else
				return exp2;
		} else if (exp2 == null)
			return exp1;
		if (exp1.getOperator() == OR) {
			Union exp = (Union)exp1;
			if (exp2.getOperator() == OR) {
				Union exp3 = (Union)exp2;
				for (int i = 0; i < exp3.getOperandCount(); i++) {
					exp.addOperand(exp3.getOperand(i));
				}
			} else
				exp.addOperand(exp2);
			return exp;
		}
		if (exp2.getOperator() == OR) {
			Union exp = (Union)exp2;
			exp.addOperand(exp1);
			return exp;
		}
		return new Union(exp1, exp2);
	}

	boolean matches(Expression exp) {
		return false;
	}

	public boolean isNullFor(AbstractConnection connection) {
		return false;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return duplicate();
	}
}
