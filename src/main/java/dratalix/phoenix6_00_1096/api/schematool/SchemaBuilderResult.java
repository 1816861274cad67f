package dratalix.phoenix6_00_1096.api.schematool;

/**
 * Outcome of building a schema view with the schema tool of an adapter.
 */
public class SchemaBuilderResult {
	static String footprint = "$Revision$";
}
