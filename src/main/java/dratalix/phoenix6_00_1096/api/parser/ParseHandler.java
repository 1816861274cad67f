/*
 * Declares the callbacks used while reading a statement: reset state, hand back the built query,
 * check options, look up functions, count parameters and resolve a data type to a column term.
 */
package dratalix.phoenix6_00_1096.api.parser;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.type.DataType;
import dratalix.phoenix6_00_1096.sql.SqlQuery;
import dratalix.phoenix6_00_1096.sql.ColumnTerm;

/**
 * The <code>ParseHandler</code> is invoked for elements within an SQL statement.
 *
 */
public interface ParseHandler {

    public void reset();

    public SqlQuery getStatement();

    public boolean supportsOption(int option);

    /**
     * This method and getDefaultFunction return a ConversionException as a value rather than
     * throwing it.
     */
    public ConversionException findFunction(String identifier);

    public int getParamCount();

    public ConversionException getDefaultFunction();

    public ColumnTerm resolve(DataType type);
}
