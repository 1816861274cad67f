package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter of JSON columns. Values are JSON text and are passed on as they are; a parser
 * that meets a column of this type keeps the JSON literal.
 */
public class JsonType extends TypeConverter {

	/**
	 * The singleton instance of this converter
	 */
	public static final JsonType INSTANCE = new JsonType();

}
