package dratalix.phoenix6_00_1096.sql;

/**
 * A FROM item that is a routine call.
 */
public class RoutineSource {

    public final RoutineInfo routine;

    public RoutineSource(RoutineInfo routine) {
        this.routine = routine;
    }
}
