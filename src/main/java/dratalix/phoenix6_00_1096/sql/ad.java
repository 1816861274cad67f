package dratalix.phoenix6_00_1096.sql;

/**
 * The MultiErrorException of the client session.
 */
public class ad extends MultiErrorException {

    public ad(SqlException[] errors) {
        super(errors);
    }
}
