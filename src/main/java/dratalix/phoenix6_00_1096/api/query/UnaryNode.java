/*
 * Base for nodes with exactly one child, which supplies the node's cost and column unless a
 * subclass overrides them.
 */
package dratalix.phoenix6_00_1096.api.query;

import dratalix.phoenix6_00_1096.api.metadata.Association;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;

public abstract class UnaryNode extends Expression
{
    static String footprint = "$Revision$";

    private Expression child;

    public UnaryNode(int exprType, Expression child)
    {
	super(exprType);
	this.child = child;
    }

    public int getCost()
    {
	return child.getCost();
    }

    public boolean isLeaf()
    {
	return false;
    }

    public Expression getChild()
    {
	return child;
    }

    public ColumnMetadata getColumn()
    {
	return child.getColumn();
    }

    /**
     * Replaces the child with a Binding that wraps it, so binding the same node twice nests two
     * Binding layers.
     */
    void bindMetadata(Association tableMeta)
    {
	child = new Binding(child, tableMeta);
    }
}
