package dratalix.phoenix6_00_1096.sql.types;

/**
 * A type known to the engine's type registry ({@link SqlTypeRegistry}).
 */
public interface SqlType {
}
