/*
 * Declares a node in an expression tree. Each node can report its SQL text, its kind, its data and
 * result types, and its operand children. It can also be simplified, be visited with a column type
 * set, and be evaluated against a connection, either to one value or to an array of values.
 */
package dratalix.phoenix6_00_1096.api.parser;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.type.ColumnTypeSet;
import dratalix.phoenix6_00_1096.api.type.DataType;

/**
 * An <code>Expression</code> is composed of an operator or data element and its operand
 * expressions.
 *
 */
public interface Expression {

    /**
     * Index values for the left (0) and right (1) operand positions.
     */
    public static final int LEFT = 0, RIGHT = 1;
    /**
     * Kind codes for operators. UNARY and RIGHT are both 1, so a stored int alone does not say
     * which of the two groups it came from.
     */
    public static final int UNARY = 1, BINARY = 2, FUNCTION = 3;

    public String getSQL();

    public boolean matches(Expression other);

    /**
     * Object already provides equals, so redeclaring it here adds nothing the compiler enforces.
     * matches is a separate comparison.
     */
    @Override
    public boolean equals(Object other);

    public int getType();

    public Expression[] getChildren();

    public int getOperandCount();

    public DataType getDataType();

    public boolean isTrue();

    public boolean isFalse();

    public boolean isConstant();

    public void simplify();

    public Expression getLeftOperand();

    public Expression getRightOperand();

    public boolean isLeaf();

    public void setParent(Expression expression);

    public void accept(ColumnTypeSet typeSet);

    public Object evaluate(AbstractConnection connection, DataType type);

    public Object[] evaluateArray(AbstractConnection connection, DataType type);

    public boolean hasOperand(int index);

    public Object evaluateWith(AbstractConnection connection) throws ConversionException;

    public DataType getResultType();

    public Object[] evaluateAll(AbstractConnection connection) throws ConversionException;
}
