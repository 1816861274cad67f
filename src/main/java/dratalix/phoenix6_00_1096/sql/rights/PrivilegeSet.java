package dratalix.phoenix6_00_1096.sql.rights;

/**
 * The privileges granted on a named object. The engine grants every privilege, so the set holds
 * no entries of its own.
 */
public class PrivilegeSet {
}
