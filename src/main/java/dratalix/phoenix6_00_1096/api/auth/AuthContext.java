/*
 * Gives an authentication scheme access to the connection's configuration properties.
 */
package dratalix.phoenix6_00_1096.api.auth;

import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;

public interface AuthContext {

	public ConnectionProperties getConfigProperties();
}
