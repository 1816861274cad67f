package dratalix.phoenix6_00_1096.api;

/**
 * An operation handed to a session to select, insert, update or delete: a query task or a set of
 * column values.
 */
public interface SessionOperation {

}
