package dratalix.phoenix6_00_1096.sql;

/**
 * The session side that type conversions run in.
 */
public interface SqlContext {
}
