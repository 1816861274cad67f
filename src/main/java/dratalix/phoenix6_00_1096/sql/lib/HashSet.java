package dratalix.phoenix6_00_1096.sql.lib;

/**
 * A set of names or objects.
 */
public class HashSet extends java.util.HashSet<Object> {

    private static final long serialVersionUID = 1L;
}
