package dratalix.phoenix6_00_1096.sql;

/**
 * One exception that carries several errors. Its own message, state and code are those of the
 * first error.
 */
public class MultiErrorException extends SqlException {

    private final SqlException[] errors;

    public MultiErrorException(SqlException[] errors) {
        super(null, errors[0].getMessage(), errors[0].getSQLState(), errors[0].getErrorCode());
        this.errors = errors;
    }

    public int getErrorCount() {
        return errors.length;
    }

    public SqlException getError(int i) {
        return errors[i];
    }
}
