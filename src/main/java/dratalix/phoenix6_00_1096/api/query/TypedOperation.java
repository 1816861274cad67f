package dratalix.phoenix6_00_1096.api.query;

import dratalix.phoenix6_00_1096.sql.SqlException;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * Expression representing a typed operation applied to a child expression.
 */
public class TypedOperation extends UnaryNode {
	static String footprint = "$Revision$";

	int functionCode;
	String text;
	ColumnType dataType;
	boolean flagged;

	/**
	 * Create new instance of a typed operation.
	 * @param code integer representing function to apply
	 * @param flag operation flag
	 * @param child expression to apply operation to
	 * @param text operation text
	 * @param type data type of the operation
	 */
	public TypedOperation(int code, boolean flag, Expression child, String text, ColumnType type) {
		// getOperator reports LITERAL for every typed operation; the function is told apart only
		// by functionCode.
		super(Expression.LITERAL, child);
		functionCode = code;
		flagged = flag;
		this.text = text;
		dataType = type;
	}

	/**
	 * Not a leaf, since it wraps a child despite the LITERAL operator.
	 */
	@Override
	public boolean isLeaf() {
		return false;
	}

	public int getFunctionCode() {
		return functionCode;
	}

	public String getText() {
		return text;
	}

	public ColumnType getDataType() {
		return dataType;
	}

	public boolean isFlagged() {
		return flagged;
	}

	@Override
	public void accept(QueryVisitor visitor) throws SqlException {
		visitor.visit(this);
	}

	@Override
	public Expression duplicate() {
		// The child is copied deeply; text and dataType are shared.
		return new TypedOperation(functionCode, flagged, getChild().duplicate(), text, dataType);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return duplicate();
	}
}
