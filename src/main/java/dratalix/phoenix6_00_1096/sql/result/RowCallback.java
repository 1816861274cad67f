package dratalix.phoenix6_00_1096.sql.result;

/**
 * Receives the rows of a data request as they arrive.
 */
public interface RowCallback {
}
