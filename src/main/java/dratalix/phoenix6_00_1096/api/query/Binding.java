/*
 * Wraps one child expression together with the Association it was bound to. ColumnBinder leaves
 * such nodes untouched, so a bound subtree is not bound again by the same visitor.
 */
package dratalix.phoenix6_00_1096.api.query;

import dratalix.phoenix6_00_1096.api.metadata.Association;
import dratalix.phoenix6_00_1096.sql.SqlException;

public class Binding extends UnaryNode
{
    static String footprint = "$Revision$";

    private final Association tableMeta;

    public Binding(Expression child, Association tableMeta)
    {
	super(33, child);
	this.tableMeta = tableMeta;
    }

    public void accept(QueryVisitor visitor) throws SqlException
    {
	visitor.visit(this);
    }

    public Association getTableMeta()
    {
	return tableMeta;
    }

    /**
     * The copy duplicates the child subtree but shares the same Association.
     */
    public Expression duplicate()
    {
	return new Binding(getChild().duplicate(), tableMeta);
    }

    public Object clone() throws CloneNotSupportedException
    {
	return duplicate();
    }
}
