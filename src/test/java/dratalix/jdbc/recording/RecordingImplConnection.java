package dratalix.jdbc.recording;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dratalix.jdbc.base6_00_000569.BaseColumnInfo;
import dratalix.jdbc.base6_00_000569.BaseImplStatement;
import dratalix.jdbc.fake.CannedStatement;
import dratalix.jdbc.fake.FakeImplConnection;
import dratalix.phoenix6_00_1096.api.ConversionException;

/**
 * A fake connection that records, in order, its transaction hooks ("start", "commit",
 * "rollback", "stop") and the statements it runs ("new", "prepare sql", "execute sql [params]").
 * A parameter "fail" makes an execution fail.
 */
public class RecordingImplConnection extends FakeImplConnection {

    public static final List<String> calls = new ArrayList<String>();

    @Override
    protected BaseImplStatement createImplStatement(int type, int concurrency) {
        calls.add("new");
        return new CannedStatement() {
            @Override
            public BaseColumnInfo[] prepare(String sql) {
                calls.add("prepare " + sql);
                return super.prepare(sql);
            }

            @Override
            public boolean execute(String sql, Object[] params, int maxRows, int fetchSize) {
                if (params != null && Arrays.asList(params).contains("fail")) {
                    throw new ConversionException(null, "fail", "22000", 1);
                }
                calls.add("execute " + sql + " " + Arrays.toString(params));
                return super.execute(sql, params, maxRows, fetchSize);
            }
        };
    }

    @Override
    protected void startManualTransactionMode() {
        calls.add("start");
    }

    @Override
    protected void stopManualTransactionMode() {
        calls.add("stop");
    }

    @Override
    protected void commitTransaction() {
        calls.add("commit");
    }

    @Override
    protected void rollbackTransaction() {
        calls.add("rollback");
    }
}
