package dratalix.phoenix6_00_1096.jdbc;

/**
 * Marks the connections of a driver that is read-only unless its configuration says otherwise.
 */
public interface ReadOnlyDriver {
}
