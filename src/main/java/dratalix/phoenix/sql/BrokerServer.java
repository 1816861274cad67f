/*
 * Makes the inherited server available under this package without adding or changing any behavior.
 */
package dratalix.phoenix.sql;

public class BrokerServer extends dratalix.phoenix6_00_1096.sql.server.Server {
}
