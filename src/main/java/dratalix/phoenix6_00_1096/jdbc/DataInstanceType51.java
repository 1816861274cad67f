/*
 * Converts an engine value to text for a VARCHAR column. A TimeValue uses its time string, binary
 * data is decoded as UTF-8, and anything else uses toString.
 */
package dratalix.phoenix6_00_1096.jdbc;

import java.sql.Types;

import dratalix.jdbc.base6_00_000569.BaseConnection;
import dratalix.jdbc.base6_00_000569.BaseData;
import dratalix.phoenix6_00_1096.api.type.BinaryData;
import dratalix.phoenix6_00_1096.sql.types.TimeValue;

/**
 * A character value: the engine's value as text.
 */
public class DataInstanceType51 extends BaseData {

    public DataInstanceType51(BaseConnection context) {
        this(context, Types.VARCHAR);
    }

    /**
     * Subclasses can pass another SQL type and still keep this text conversion.
     */
    protected DataInstanceType51(BaseConnection context, int sqlType) {
        super(context, sqlType);
    }

    @Override
    protected Object convert(Object engineValue) {
        if (engineValue instanceof TimeValue) {
            return ((TimeValue) engineValue).toTimeString();
        }
        if (engineValue instanceof BinaryData) {
            return new String(((BinaryData) engineValue).getBytes(),
                    java.nio.charset.StandardCharsets.UTF_8);
        }
        return engineValue.toString();
    }
}
