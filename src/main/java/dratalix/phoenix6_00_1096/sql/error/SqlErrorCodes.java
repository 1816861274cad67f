package dratalix.phoenix6_00_1096.sql.error;

/**
 * Error codes of the engine. The codes in use are declared by the interfaces that extend this one.
 */
public interface SqlErrorCodes {
}
