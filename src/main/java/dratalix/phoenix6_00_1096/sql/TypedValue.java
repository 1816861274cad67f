/*
 * Wraps one fixed value and its declared column type as a value source. Reads return the value
 * either as stored or converted to a requested type; readValues and readAll wrap that single
 * result in a one-element array.
 */
package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.query.ValueSource;
import dratalix.phoenix6_00_1096.api.type.DataType;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;

/**
 * A literal value with its declared type.
 */
public class TypedValue implements ValueSource {

    private final Object value;
    private final ColumnType type;

    public TypedValue(Object value, ColumnType type) {
        this.value = value;
        this.type = type;
    }

    public ColumnType getValueType() {
        return type;
    }

    @Override
    public Object readSingle(AbstractConnection ctx) {
        return value;
    }

    /** The value converted from its own type to the requested one. */
    @Override
    public Object readValue(AbstractConnection ctx, DataType target) {
        // The target must be a ColumnType or the cast fails. The conversion runs in the
        // connection's SQL context and goes from the value's own type to the target type.
        return ((ColumnType) target).convert(ctx.getSqlContext(), value, type);
    }

    @Override
    public DataType getType() {
        return type;
    }

    @Override
    public Object[] readValues(AbstractConnection ctx, DataType target) {
        // This returns the converted value, whereas readAll returns the raw one.
        return new Object[] { readValue(ctx, target) };
    }

    @Override
    public Object[] readAll(AbstractConnection ctx) {
        return new Object[] { value };
    }

    @Override
    public boolean isNullable(int index) {
        // Reports nullable exactly when the held value is null, whatever the index.
        return value == null;
    }
}
