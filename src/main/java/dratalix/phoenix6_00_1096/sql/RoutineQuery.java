package dratalix.phoenix6_00_1096.sql;

/**
 * A query specification as the source of a derived table.
 */
public class RoutineQuery extends RoutineInfo {

    public boolean hasGrouping;
    public boolean hasDistinct;
    public boolean hasLimit;

    public RoutineQuery(BaseTable... tables) {
        super(tables);
    }
}
