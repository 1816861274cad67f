/*
 * Leaf node that refers to one ColumnMetadata, costs 1 and reports that column through getColumn.
 */
package dratalix.phoenix6_00_1096.api.query;

import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.sql.SqlException;

/**
 * Expression representing a reference to a column value.
 */
public class ColumnExpression extends LeafNode {
	static String footprint = "$Revision$";

	private final ColumnMetadata column;

	public ColumnExpression(ColumnMetadata column) {
		super(Expression.COLUMN);
		this.column = column;
	}

	@Override
	public ColumnMetadata getColumn() {
		return column;
	}

	@Override
	public void accept(QueryVisitor visitor) throws SqlException {
		visitor.visit(this);
	}

	@Override
	public int getCost() {
		return 1;
	}

	@Override
	public Expression duplicate() {
		return new ColumnExpression(column);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return duplicate();
	}
}
