package dratalix.phoenix6_00_1096.api.schematool;

/**
 * One column that the schema tool reports for a table it checks.
 */
public class SchemaCheckResult {
	static String footprint = "$Revision$";
}
