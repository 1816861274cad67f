/*
 * Maps each column type to the SQL type name it is written as; INTEGER, FLOAT and BOOLEAN are
 * spelled INT64, FLOAT64 and BOOL.
 */
package dratalix.jdbc.googlebigquery.syntax;

public enum GoogleBigQueryTypeName
{

	STRING("STRING"), INTEGER("INT64"), NUMERIC("NUMERIC"), FLOAT("FLOAT64"), BYTES("BYTES"), BOOLEAN("BOOL"),
	DATE("DATE"), TIME("TIME"), TIMESTAMP("TIMESTAMP"),
	DATETIME("DATETIME");

	String sqlName;

	GoogleBigQueryTypeName(String name)
	{
		this.sqlName = name;
	}

	public String getSqlName()
	{
		return sqlName;
	}

}
