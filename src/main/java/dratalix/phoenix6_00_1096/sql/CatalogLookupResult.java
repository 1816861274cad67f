package dratalix.phoenix6_00_1096.sql;

/**
 * What a statement compiler resolved in the catalogue while it compiled a routine call.
 */
public class CatalogLookupResult {
}
