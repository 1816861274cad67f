package dratalix.phoenix6_00_1096.sql;

/**
 * The routines of a schema under one name.
 */
public class ProcedureContainer implements CatalogEntry {

    private final ProcedureNode[] routines;

    public ProcedureContainer(ProcedureNode... routines) {
        this.routines = routines;
    }

    public ProcedureNode[] getRoutines() {
        return routines;
    }
}
