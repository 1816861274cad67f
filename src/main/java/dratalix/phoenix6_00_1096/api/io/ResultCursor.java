package dratalix.phoenix6_00_1096.api.io;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.metadata.AbstractField;
import dratalix.phoenix6_00_1096.api.metadata.MetaObject;
import dratalix.phoenix6_00_1096.api.type.DataType;

/**
 * Interface for implementation of result set cursor.
 * Defines methods for reading, closing, and obtaining result cursor status.
 */
public interface ResultCursor extends ResultSource{

	static String footprint =
		"$Revision$";

	boolean isClosed();

	void close() throws ConversionException ;

	/**
	 * A cursor is also a ResultSource, so values at the current row come through the inherited
	 * accessors.
	 */
	boolean read() throws ConversionException;

	boolean hasMoreRows() throws ConversionException;

	/**
	 * Returns the row offset of the reader at its current position.
	 * @throws ConversionException if row offset cannot be obtained
	 */
	long getRowOffset() throws ConversionException;

	/**
	 * The source of the rows the given column refers to, or null.
	 */
	ColumnInfoSource getColumnInfo(int column);

	Object getObject(int column, DataType resultType);

	MetaObject getMetaObject();

	AbstractField getField(int field);

	/**
	 * The cursor over the rows nested in the given column, or null.
	 */
	ResultCursor getNestedCursor(int column);

}
