package dratalix.jdbc.extensions;

/**
 * Bulk load of a table, obtained from DDBulkLoadFactory.getInstance(connection).
 */
public interface DDBulkLoad {
}
