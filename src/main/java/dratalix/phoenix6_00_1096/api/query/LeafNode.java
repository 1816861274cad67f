/*
 * Base for expression nodes without children; isLeaf answers true here.
 */
package dratalix.phoenix6_00_1096.api.query;

public abstract class LeafNode extends Expression
{
    static String footprint = "$Revision$";

    protected LeafNode(int exprType)
    {
	super(exprType);
    }

    public boolean isLeaf()
    {
	return true;
    }
}
