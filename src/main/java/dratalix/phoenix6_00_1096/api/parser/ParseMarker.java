package dratalix.phoenix6_00_1096.api.parser;

/**
 * The <code>ParseMarker</code> is a marker interface.
 *
 */

public interface ParseMarker {

}
