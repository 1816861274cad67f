package dratalix.phoenix6_00_1096.api.io;

import dratalix.phoenix6_00_1096.sql.SqlException;

/**
 * Interface for implementation of connection column information acquisition.
 * Supplies methods for determining properties of column element in metadata abstraction,
 * such as type, precision, scale, name, and field count.
 */
public interface ColumnMetadataSource {

	static String footprint =
		"$Revision$";

	/**
	 * All accessors take an ordinal. Unlike ResultSource, the methods here throw SqlException
	 * rather than ConversionException.
	 */
	int getFieldCount();

	int getSqlType( int ordinal );

	int getColumnType( int ordinal );

	int getPrecision( int ordinal );

	int getScale( int ordinal );

	int getSize( int ordinal );

	String getName( int ordinal );

	boolean read() throws SqlException;

	Object getValue( int ordinal ) throws SqlException;

	void close() throws SqlException;

	int getRowCount();
}
