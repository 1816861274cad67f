package dratalix.phoenix6_00_1096.api;

/**
 * Marker interface.
 */
public interface Marker {
	
}
