/*
 * Comparison node that pairs one child expression with a ValueSource holding the operand. evaluate
 * turns that operand into a value for a data type. matches lets Expression.and drop a repeated
 * conjunct. Copies duplicate the child but share the value source.
 */
package dratalix.phoenix6_00_1096.api.query;

import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.type.DataType;
import dratalix.phoenix6_00_1096.sql.SqlContext;
import dratalix.phoenix6_00_1096.sql.SqlException;
import dratalix.phoenix6_00_1096.sql.TypedValue;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * Expression representing a comparison such as &lt;, &gt;, &lt;=, LIKE, etc.
 */
public class ComparisonExpression extends UnaryNode {
	static String footprint = "$Revision$";

	ValueSource valueSource;

	public ComparisonExpression(int operator, Expression child, ValueSource valueSource) {
		super(operator, child);
		this.valueSource = valueSource;
	}

	@Override
	public int getCost() {
		int cost;
		// Equality is priced at 100 and every other operator at 20, so an AND of one equality and
		// one range test costs 120.
		switch (operator) {
		case Expression.EQUAL:
			cost = 100;
			break;
		default:
			cost = 20;
			break;
		}
		return cost;
	}

	public Object evaluate(AbstractConnection connection, DataType type) throws SqlException {
		// A TypedValue is read once and, unless it is raw or a LIKE pattern, converted from its
		// own value type to the column type. This needs type to be a ColumnType and the
		// connection's context to be a SqlContext, or the casts fail.
		if (valueSource instanceof TypedValue) {
			TypedValue vx = (TypedValue)valueSource;
			if (operator == Expression.LIKE || vx.getValueType().isRaw()) {
				// LIKE patterns are returned as given, without conversion through the column type.
				return vx.readSingle(connection);
			} else
				return ((ColumnType)type).convert((SqlContext)connection.getSqlContext(), vx.readSingle(connection), vx.getValueType());
		}
		return valueSource.readValue(connection, type);
	}

	public ValueSource getValueSource() throws SqlException {
		return valueSource;
	}

	public boolean isDefinedAt(int parameterIndex) {
		return valueSource.isNullable(parameterIndex);
	}

	@Override
	public void accept(QueryVisitor visitor) throws SqlException {
		visitor.visit(this);
	}

	@Override
	public Expression duplicate() {
		return new ComparisonExpression(operator, getChild().duplicate(), valueSource);
	}

	@Override
	boolean matches(Expression exp) {
		if (!(exp instanceof ComparisonExpression))
			return false;
		ComparisonExpression xp = (ComparisonExpression)exp;
		// Value sources and child columns are compared by reference, so comparisons built from
		// equal but separate objects do not match.
		if (xp.operator != operator || xp.getValueSource() != getValueSource())
			return false;
		if (xp.getChild().getOperator() != getChild().getOperator() || xp.getChild().getColumn() != getChild().getColumn())
			return false;
		return true;
	}

	@Override
	public boolean isNullFor(AbstractConnection connection) {
		// True when there is no value source or its single value reads as null.
		if (valueSource == null)
			return true;
		Object value = valueSource.readSingle(connection);
		if (value == null)
			return true;
		return false;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return duplicate();
	}
}
