package dratalix.phoenix6_00_1096.jdbc;

/**
 * CloudDriver under the name whose package holds cloud.properties (the cloud build id).
 */
public abstract class CloudDriver2 extends CloudDriver {
}
