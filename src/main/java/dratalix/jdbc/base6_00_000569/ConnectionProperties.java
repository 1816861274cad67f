package dratalix.jdbc.base6_00_000569;

/**
 * The database metadata side of a connection, as createImplDatabaseMetaData returns it.
 */
public abstract class ConnectionProperties extends BaseImplDatabaseMetaData {
}
