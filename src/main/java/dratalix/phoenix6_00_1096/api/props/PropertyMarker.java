package dratalix.phoenix6_00_1096.api.props;

/*
 * The <code>PropertyMarker</code> is a marker interface for property hooks.
 */
public interface PropertyMarker {

}
