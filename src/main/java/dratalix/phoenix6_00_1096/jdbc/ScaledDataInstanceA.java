package dratalix.phoenix6_00_1096.jdbc;

import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Types;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.BaseData;

/**
 * An exact number (DECIMAL, NUMERIC) at the column's scale, rounded half up where the engine's
 * value has more digits.
 */
public class ScaledDataInstanceA extends BaseData {

    private final int scale;

    public ScaledDataInstanceA(BaseConnection context, int scale) {
        super(context, Types.DECIMAL);
        this.scale = scale;
    }

    @Override
    protected Object convert(Object engineValue) throws SQLException {
        value = engineValue;
        return getBigDecimal().setScale(scale, RoundingMode.HALF_UP);
    }
}
