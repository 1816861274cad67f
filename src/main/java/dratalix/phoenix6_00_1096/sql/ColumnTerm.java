package dratalix.phoenix6_00_1096.sql;

import java.util.ArrayList;
import java.util.function.Predicate;

import dratalix.phoenix6_00_1096.api.query.Expression;
import dratalix.phoenix6_00_1096.sql.persist.RowWriter;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * A node of a condition or value tree: opType 1 is a value, 2 a column, 41-46 comparisons
 * (=, >=, >, <, <=, <>), 47 IS NULL, 48 NOT, 49 AND, 50 OR. The engine tests the tree on its
 * rows; it hands the adapter no expression of its own, so the adapter reads all rows.
 */
public class ColumnTerm {

    /** True when the tree holds a term that no index can narrow: a NOT or an OR. */
    public static final Predicate<ColumnTerm> NON_INDEXED_TEST = new Predicate<ColumnTerm>() {
        public boolean test(ColumnTerm t) {
            if (t == null)
                return false;
            if (t.opType == 48 || t.opType == 50)
                return true;
            for (ColumnTerm a : t.args)
                if (test(a))
                    return true;
            return false;
        }
    };

    public int opType;
    public ColumnTerm[] args;
    public boolean isComparison;
    public boolean isJoinable;
    public boolean dirty;
    /** the table occurrence or derived table the term reads */
    public Object table;
    public ColumnType[] types;

    public ColumnTerm(int opType, ColumnTerm... args) {
        this.opType = opType;
        this.args = args;
        this.isComparison = opType >= 41 && opType <= 46;
        this.isJoinable = opType == 41;
    }

    public int getType() {
        return opType;
    }

    public ColumnTerm[] getOperands() {
        return args;
    }

    /** The column of a comparison or test: its first column operand. */
    public ColumnTerm getColumn() {
        for (ColumnTerm a : args)
            if (a != null && a.getColumn() != null)
                return a.getColumn();
        return null;
    }

    public int getColumnId() {
        return -1;
    }

    /** The table when the term's column belongs to it, else null. */
    public Object resolveTable(BaseTable range) {
        ColumnTerm c = getColumn();
        return c != null && c.resolveTable(range) != null ? range : null;
    }

    /** The adapter expression of this term; none, because the engine tests it itself. */
    public Expression evaluate(SessionContext session, CachedView view, Object unused) {
        return null;
    }

    public Expression compile(SessionContext session, CachedView view) {
        return evaluate(session, view, null);
    }

    public boolean test(SessionContext session) {
        return Boolean.TRUE.equals(getValue(session, null));
    }

    /** The value of the term for the current rows; null when unknown. */
    public Object getValue(SessionContext session, ColumnType type) {
        return null;
    }

    public String describe(SessionContext session, int blanks) {
        StringBuilder b = new StringBuilder().append(opType).append('(');
        for (int i = 0; i < args.length; i++)
            b.append(i == 0 ? "" : ", ").append(args[i] == null ? "null" : args[i].describe(session, blanks));
        return b.append(')').toString();
    }

    /** This tree with the column terms bound to the given table. */
    public ColumnTerm rebind(BaseTable range, ColumnTerm[] defaults) {
        for (int i = 0; i < args.length; i++)
            if (args[i] != null)
                args[i] = args[i].rebind(range, defaults);
        return this;
    }

    /** Adds the join candidates of the joinable comparisons in this tree. */
    public void collectDependencies(SessionContext session, ArrayList<JoinCandidate> out, BaseTable range) {
        if (isJoinable && args.length == 2 && args[0] instanceof ColumnReference
                && args[1] instanceof ColumnReference) {
            ArrayList<JoinCandidate> joins = JoinCandidate.buildJoins(session,
                    ((ColumnReference) args[0]).range, ((ColumnReference) args[1]).range, this);
            if (joins != null)
                out.addAll(joins);
            return;
        }
        for (ColumnTerm a : args)
            if (a != null)
                a.collectDependencies(session, out, range);
    }

    /** Adds the comparisons in this tree that name the column of the given member. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void collectConditions(String column, String member, ArrayList out) {
        if (isComparison) {
            for (ColumnTerm a : args)
                if (a != null && a.matchesColumn(column, member)) {
                    out.add(this);
                    return;
                }
        }
        for (ColumnTerm a : args)
            if (a != null)
                a.collectConditions(column, member, out);
    }

    public boolean matchesColumn(String column, String member) {
        return false;
    }

    /** Writes the rows of a cursor term into the store; a plain term has none. */
    public void fetchRows(SessionContext session, RowWriter out) {
    }
}
