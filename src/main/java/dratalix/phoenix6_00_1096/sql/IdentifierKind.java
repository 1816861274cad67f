/*
 * Holds three schema identifiers built once at class load through NameFactory.createName with the
 * same second argument; the private constructor prevents instances.
 */
package dratalix.phoenix6_00_1096.sql;

/**
 * The names of the engine's own schemas.
 */
public final class IdentifierKind {

    public static final NameFactory.Identifier SUBQUERY_SCHEMA = NameFactory.createName("SYSTEM_SUBQUERY", 2);
    public static final NameFactory.Identifier SYSTEM_SCHEMA = NameFactory.createName("SYSTEM_SCHEMA", 2);
    public static final NameFactory.Identifier FUNCTION_SCHEMA = NameFactory.createName("SYSTEM_FUNCTION", 2);

    private IdentifierKind() {
    }
}
