package dratalix.phoenix6_00_1096.api.zephyr.type;

/**
 * Type converter of DATE columns: the date-time handling, which parses the date part only for
 * columns of SQL type DATE.
 */
public class DateType extends DateTimeType {

	/**
	 * The singleton instance of this converter
	 */
	public static final DateType INSTANCE = new DateType();
	
}
