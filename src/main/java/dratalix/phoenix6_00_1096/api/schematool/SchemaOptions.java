package dratalix.phoenix6_00_1096.api.schematool;

/**
 * Options given to the schema tool of an adapter when it builds a schema view.
 */
public class SchemaOptions {
	static String footprint = "$Revision$";
}
