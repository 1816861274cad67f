package dratalix.phoenix6_00_1096.api.type;

/**
 * The SQL data type of a column or value as the SQL engine knows it. The engine's column type
 * (sql.types.ColumnType) implements it; {@link TypeInfo#getBaseType()} returns it.
 * <p>
 * It is an interface because the type converters of the REST layer are compared with it.
 */
public interface DataType {

	/**
	 * @return the internal SQL type code (the codes of {@link DataType2#getSqlType()})
	 */
	int getSqlType();

	/**
	 * @return the type code that selects how length, precision and scale are printed
	 */
	int getTypeCode();

	int getPrecision();

	int getScale();
}
