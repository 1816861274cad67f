package dratalix.phoenix6_00_1096.sql.error;

/**
 * {@link SqlErrors} under the name the client session uses (getStateString).
 */
public class a extends SqlErrors {
}
