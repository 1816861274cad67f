package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.sql.error.SqlErrors;
import dratalix.phoenix6_00_1096.sql.result.Result;

/**
 * The SqlException of the client session: built from a cause or from an error result.
 */
public class ClientSqlException extends SqlException {

    /**
     * The message is the text of code, with the cause's message as its argument.
     */
    public ClientSqlException(Throwable cause, String sqlState, int code) {
        super(cause, SqlErrors.getText(code, new Object[] {cause.getMessage()}), sqlState, code);
    }

    /**
     * Message, SQL state and code of an error result.
     */
    public ClientSqlException(Result errorResult) {
        super(null, errorResult.getMainString(), errorResult.getSubString(), errorResult.getErrorCode());
    }
}
