package dratalix.phoenix6_00_1096.sql;

/**
 * Marks a node of a statement tree that the engine hands to the adapter layer.
 */
public interface SqlNode {
}
