package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.sql.result.Result;
import dratalix.phoenix6_00_1096.sql.result.ResultCallback;

/**
 * A compiled statement that gives a result.
 */
public abstract class ResultStatement {

    final int type;
    /** 2 keeps the result in the session's results, 58 returns it only */
    public int resultMode;

    public ResultStatement(int type) {
        this.type = type;
    }

    public abstract Result execute(SessionContext session);

    public abstract ResultCallback getParamResult();

    public abstract ResultCallback getResultInfo();

    public abstract String describe(SessionContext session);
}
