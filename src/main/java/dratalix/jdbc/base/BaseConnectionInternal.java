package dratalix.jdbc.base;

import java.sql.SQLException;

import dratalix.jdbc.extensions.DDBulkLoad;

/**
 * Implemented by the driver's own connections; gives access to what java.sql.Connection does not
 * offer.
 */
public interface BaseConnectionInternal {

    DDBulkLoad createBulkLoadObject() throws SQLException;
}
