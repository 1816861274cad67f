/*
 * Double-dispatch base for expression trees: each node's accept calls the visit overload for its
 * own class, and a subclass must handle every node kind except Constant.
 */
package dratalix.phoenix6_00_1096.api.query;

import dratalix.phoenix6_00_1096.api.ConversionException;

public abstract class QueryVisitor
{
    static String footprint = "$Revision$";

    public abstract void visit(AndExpression e) throws ConversionException;

    public abstract void visit(Union e) throws ConversionException;

    public abstract void visit(ComparisonExpression e)
	throws ConversionException;

    public abstract void visit(InExpression e) throws ConversionException;

    public abstract void visit(Distinct e) throws ConversionException;

    public abstract void visit(ExistsExpression e) throws ConversionException;

    public abstract void visit(Materialize e) throws ConversionException;

    public abstract void visit(Binding e) throws ConversionException;

    public abstract void visit(ColumnExpression e) throws ConversionException;

    public abstract void visit(TypedOperation e) throws ConversionException;

    /**
     * Constants get an empty default, so visitors that ignore literals need not override this.
     */
    public void visit(Constant e) throws ConversionException
    {
    }
}
