/*
 * Walks an expression tree and binds its predicates to one Association. And and Union operands and
 * a Materialize child are descended into, while comparison, IN, Distinct, EXISTS and
 * typed-operation nodes get bindMetadata and are not entered.
 */
package dratalix.phoenix6_00_1096.api.query;

import dratalix.phoenix6_00_1096.api.metadata.Association;
import dratalix.phoenix6_00_1096.sql.SqlException;

public class ColumnBinder extends QueryVisitor
{
    static String footprint = "$Revision$";

    private Association tableMeta;

    public ColumnBinder(Association tableParent)
    {
	tableMeta = tableParent;
    }

    /**
     * The tree is changed in place and the same root is returned; a null expression returns null
     * without visiting anything.
     */
    public Expression rewrite(Expression expr) throws SqlException
    {
	if (expr == null)
	    return null;

	expr.accept(this);
	return expr;
    }

    public void visit(AndExpression e) throws SqlException
    {
	for (int i = 0; i < e.getOperandCount(); i++)
	    e.getOperand(i).accept(this);
    }

    public void visit(Union e) throws SqlException
    {
	for (int i = 0; i < e.getOperandCount(); i++)
	    e.getOperand(i).accept(this);
    }

    public void visit(ComparisonExpression e) throws SqlException
    {
	e.bindMetadata(tableMeta);
    }

    public void visit(InExpression e) throws SqlException
    {
	e.bindMetadata(tableMeta);
    }

    public void visit(Distinct e) throws SqlException
    {
	e.bindMetadata(tableMeta);
    }

    public void visit(ExistsExpression e) throws SqlException
    {
	e.bindMetadata(tableMeta);
    }

    public void visit(Materialize e) throws SqlException
    {
	e.getChild().accept(this);
    }

    /**
     * Binding and bare column nodes are left unchanged, so a repeated rewrite does not wrap them
     * again.
     */
    public void visit(Binding e) throws SqlException
    {
    }

    public void visit(ColumnExpression e) throws SqlException
    {
    }

    public void visit(TypedOperation e) throws SqlException
    {
	e.bindMetadata(tableMeta);
    }
}
