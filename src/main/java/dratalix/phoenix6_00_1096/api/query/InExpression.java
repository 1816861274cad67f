package dratalix.phoenix6_00_1096.api.query;

import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.sql.SqlException;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * Expression representing an IN test of a child expression against a value source.
 */
public class InExpression extends UnaryNode {
	static String footprint = "$Revision$";

	private ValueSource valueSource;

	/**
	 * Constructs a new instance of IN expression.
	 * 
	 * @param child the expression to compare, must be a column or expression
	 * @param valueSource the source of values with which the first operand is compared
	 */
	public InExpression(Expression child, ValueSource valueSource) {
		super(Expression.IN, child);
		this.valueSource = valueSource;
	}

	@Override
	public int getCost() {
		// Fixed cost 20, the same as non-equality comparisons.
		return 20;
	}

	public Object[] evaluate(AbstractConnection connection, ColumnType type) throws SqlException {
		return valueSource.readValues(connection, type);
	}

	public Object[] evaluateAll(AbstractConnection connection) throws SqlException {
		return valueSource.readAll(connection);
	}

	@Override
	public void accept(QueryVisitor visitor) throws SqlException {
		visitor.visit(this);
	}

	@Override
	public Expression duplicate() {
		// The value source is shared with the copy.
		return new InExpression(getChild().duplicate(), valueSource);
	}

	@Override
	public boolean isNullFor(AbstractConnection connection) {
		Object[] vector = evaluateAll(connection);
		if (vector == null)
			return true;
		// Only the first element is checked; later nulls do not count.
		if (vector[0] == null)
			return true;
		return false;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return duplicate();
	}
}
