package dratalix.phoenix6_00_1096.api;

/**
 * Marker returned by a Session for a request marker.
 */
public interface SessionMarker {
}
