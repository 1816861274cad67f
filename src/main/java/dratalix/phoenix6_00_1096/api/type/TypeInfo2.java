package dratalix.phoenix6_00_1096.api.type;

import dratalix.phoenix6_00_1096.convert.ValueConverter;

/**
 * What a value type tells of itself: its JDBC type, display size, precision, searchability and
 * the converter of its values.
 */
public interface TypeInfo2 {

	int getJdbcType();

	int getDisplaySize();

	ValueConverter<?> getConverter();

	int getSearchability();

	int getPrecision();
}
