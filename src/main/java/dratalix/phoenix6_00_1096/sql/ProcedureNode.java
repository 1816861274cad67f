package dratalix.phoenix6_00_1096.sql;

/**
 * A routine of a schema; its statement runs a call.
 */
public abstract class ProcedureNode {

    final int type;
    public ResultStatement statement;
    private NameFactory.Identifier identifier;

    public ProcedureNode(int type) {
        this.type = type;
    }

    public void setIdentifier(NameFactory.Identifier identifier) {
        this.identifier = identifier;
    }

    public NameFactory.Identifier getIdentifier() {
        return identifier;
    }

    public NameFactory.Identifier getSchema() {
        return identifier.schema;
    }

    /** The number of results a call may return. */
    public abstract int getMaxDynamicResults();

    /** Builds the statement that runs a call. */
    public abstract void createStatement(SessionContext session, CatalogLookupResult lookup);
}
