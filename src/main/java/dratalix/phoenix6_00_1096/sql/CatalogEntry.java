package dratalix.phoenix6_00_1096.sql;

/**
 * An object that a schema holds under a name.
 */
public interface CatalogEntry {
}
