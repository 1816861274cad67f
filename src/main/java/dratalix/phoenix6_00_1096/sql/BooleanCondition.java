package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * A comparison or logical term, evaluated with SQL's three-valued logic (null is unknown).
 */
public class BooleanCondition extends ColumnTerm {

    /** marks a range term that bounds an index scan */
    public boolean marked;

    public BooleanCondition(int op, ColumnTerm operand) {
        super(op, operand);
    }

    public BooleanCondition(int op, ColumnTerm left, ColumnTerm right) {
        super(op, left, right);
    }

    /** left AND right; either may be null. */
    public static ColumnTerm and(ColumnTerm left, ColumnTerm right) {
        if (left == null)
            return right;
        if (right == null)
            return left;
        return new BooleanCondition(49, left, right);
    }

    /** NOT (column IS NULL): the start term of a scan on the column. */
    public static ColumnTerm fromColumn(ColumnTerm column) {
        return new BooleanCondition(48, new BooleanCondition(47, column));
    }

    @Override
    public Object getValue(SessionContext session, ColumnType type) {
        Object a = args[0] == null ? null : args[0].getValue(session, null);
        switch (opType) {
        case 47:
            return a == null;
        case 48:
            return a == null ? null : !((Boolean) a);
        case 49:
        case 50: {
            Object b = args[1].getValue(session, null);
            boolean and = opType == 49;
            if (Boolean.valueOf(!and).equals(a) || Boolean.valueOf(!and).equals(b))
                return !and;
            return a == null || b == null ? null : and;
        }
        default: {
            Object b = args[1].getValue(session, null);
            if (a == null || b == null)
                return null;
            @SuppressWarnings({ "rawtypes", "unchecked" })
            int c = ((Comparable) a).compareTo(b);
            switch (opType) {
            case 41: return c == 0;
            case 42: return c >= 0;
            case 43: return c > 0;
            case 44: return c < 0;
            case 45: return c <= 0;
            default: return c != 0;
            }
        }
        }
    }
}
