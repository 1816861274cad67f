/*
 * Binds a column term (opType 2) to one column of a BaseTable occurrence: values come from its
 * current row, names from its descriptor.
 */
package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * A column of a table occurrence; its value is that of the occurrence's current row.
 */
public class ColumnReference extends ColumnTerm {

    final BaseTable range;
    /**
     * Zero-based index into both the current row array and the descriptor's columns.
     */
    final int column;

    public ColumnReference(BaseTable range, int column) {
        super(2);
        this.range = range;
        this.column = column;
        this.table = range;
    }

    @Override
    public ColumnTerm getColumn() {
        return this;
    }

    @Override
    public int getColumnId() {
        return column;
    }

    @Override
    public Object resolveTable(BaseTable other) {
        // Identity test, so another occurrence of the same table does not match.
        return other == range ? range : null;
    }

    public String getColumnName() {
        return range.getDescriptor().getColumn(column).getNameString();
    }

    @Override
    public boolean matchesColumn(String tableName, String member) {
        return tableName.equals(range.getDescriptor().getName().name) && member.equals(getColumnName());
    }

    @Override
    public Object getValue(SessionContext session, ColumnType type) {
        Object[] row = range.currentRow;
        // Before any row is current the value is null.
        return row == null ? null : row[column];
    }

    @Override
    public ColumnTerm rebind(BaseTable other, ColumnTerm[] defaults) {
        // Matches by descriptor identity and gives a reference to the same index in the other
        // occurrence; defaults are not used.
        return other.getDescriptor() == range.getDescriptor() ? new ColumnReference(other, column) : this;
    }

    @Override
    public String describe(SessionContext session, int blanks) {
        return getColumnName();
    }
}
