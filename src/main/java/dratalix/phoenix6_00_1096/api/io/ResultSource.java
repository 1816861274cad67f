package dratalix.phoenix6_00_1096.api.io;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.metadata.AbstractField;
import dratalix.phoenix6_00_1096.api.metadata.MetaObject;
import dratalix.phoenix6_00_1096.api.type.DataType;

/**
 * Interface for generic source of result of a connection API operation.
 * Allows cursor, column, field count, and typed values to be obtained from
 * specific query result type.
 */
public interface ResultSource {

	static String footprint =
		"$Revision$";

	int getFieldCount();

	/**
	 * Because ResultCursor extends this interface, a cursor can itself open further cursors and
	 * column metadata.
	 */
	ResultCursor openCursor( int maxResultRows ) throws ConversionException;

	ColumnInfoSource openColumnMetadata( int offset ) throws ConversionException;

	AbstractField getTableReference( int ordinal );

	MetaObject getSchemaRef();

	int getFetchSize();

	int getReferenceCount();

	/**
	 * getValueAs converts to the requested DataType; getValue returns the value without a target
	 * type.
	 */
	Object getValue( int ordinal ) throws ConversionException;

	Object getValueAs( int ordinal, DataType type ) throws ConversionException;

}
