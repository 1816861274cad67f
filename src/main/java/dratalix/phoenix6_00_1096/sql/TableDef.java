package dratalix.phoenix6_00_1096.sql;

/**
 * The definition of a view: its source and the changes it allows.
 */
public class TableDef {

    public boolean insertDisabled;
    public boolean updateDisabled;
    public boolean deleteDisabled;
    private final RoutineInfo routine;

    public TableDef(RoutineInfo routine) {
        this.routine = routine;
    }

    public RoutineInfo getRoutine() {
        return routine;
    }
}
