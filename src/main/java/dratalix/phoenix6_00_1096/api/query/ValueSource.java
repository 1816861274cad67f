package dratalix.phoenix6_00_1096.api.query;

import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.type.DataType;
import dratalix.phoenix6_00_1096.sql.SqlException;

/**
 * readValues converts to the requested type, while readAll returns the values as they were
 * recorded.
 */
public interface ValueSource
{
    static String footprint = "$Revision$";

    /**
     * Gets the value given by this value source.
     *
     * @param ctx
     *            The session context
     * @param type
     *            The access type
     */
    Object readValue(AbstractConnection ctx, DataType type) throws SqlException;

    /**
     * Reads a single value.
     *
     * @param ctx
     *            The session context
     */
    Object readSingle(AbstractConnection ctx) throws SqlException;

    /**
     * Gets the type required for reading data.
     */
    DataType getType();

    /**
     * Reads the values for the specified type.
     *
     * @param ctx
     *            The session context
     * @param type
     *            The access type
     */
    Object[] readValues(AbstractConnection ctx, DataType type)
	throws SqlException;

    /**
     * Reads all recorded values.
     *
     * @param ctx
     *            The session context
     */
    Object[] readAll(AbstractConnection ctx) throws SqlException;

    /**
     * Whether the value at index may be null. ValueCollector answers false for every index.
     */
    boolean isNullable(int index);
}
