package dratalix.phoenix6_00_1096.sql.result;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.ErrorFactory;
import dratalix.phoenix6_00_1096.api.core.CalendarRowInput;
import dratalix.phoenix6_00_1096.api.core.CalendarRowOutput;
import dratalix.phoenix6_00_1096.api.core.Session;
import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.phoenix6_00_1096.sql.ClientSqlException;
import dratalix.phoenix6_00_1096.sql.navigator.ResultBuffer;
import dratalix.phoenix6_00_1096.sql.navigator.ResultNavigator;

/**
 * One request or response between a client session and the engine. In process it is passed as
 * is; the other transports send it as a frame: byte 0 the mode, bytes 1-4 the big-endian frame
 * length (header included), then the body that {@link #write} lays out.
 */
public class Result {

    public static final int UPDATECOUNT = 1;
    public static final int ERROR = 2;
    public static final int DATA = 3;
    public static final int PREPARE_ACK = 4;
    public static final int SETSESSIONATTR = 6;
    public static final int REQUESTDATA = 13;
    public static final int CONNECT = 31;
    public static final int DISCONNECT = 32;
    public static final int ENDTRAN = 33;
    public static final int EXECDIRECT = 34;
    public static final int EXECUTE = 35;
    public static final int FREESTMT = 36;
    public static final int PREPARE = 37;
    public static final int CLOSE_RESULT = 40;
    /** metadata request: the method name is the main string, its arguments the data row */
    public static final int GETMETADATA = 50;

    public static final Result UPDATE_COUNT_ZERO = new Result(UPDATECOUNT, 0);
    public static final Result UPDATE_COUNT_ONE = new Result(UPDATECOUNT, 1);

    int mode;
    long sessionId;
    /** the engine database of a connect answer */
    int databaseId;
    /** statement or result id */
    long statementId;
    int updateCount;
    int fetchSize;
    int errorCode;
    String mainString;
    String subString;
    String databaseName;
    int memoryRows;
    int memorySize;
    int connectFlag;
    Object[] data;

    /** REQUESTDATA: 0 reads a navigator block, 1 runs the query */
    public int requestKind;
    public final Callback rowCallback = new Callback();
    /** ENDTRAN action: 0 commit, 1 rollback, 12 prepare commit */
    public int action;
    /** connect answer: 1 when the database is read-only */
    public int readOnlyFlag;
    /** warnings of a connect answer */
    public ClientSqlException[] warnings;

    public ResultMeta resultMeta;
    public ResultCallback resultCallback;
    public ResultCallback resultInfo;
    public ResultCallback resultFormat;
    public ResultCallback columnInfo;
    public ResultCallback parameterInfo;
    public ResultBuffer rowData;

    Session session;

    /** Holds the row callback of a data request. */
    public static class Callback {
        RowCallback callback;

        public void set(RowCallback callback) {
            this.callback = callback;
        }
    }

    public Result(int mode) {
        this.mode = mode;
    }

    public Result(int mode, int updateCount) {
        this.mode = mode;
        this.updateCount = updateCount;
    }

    /** The connect request. */
    public static Result newConnectRequest(String user, String connectionString, String databaseName,
            int zone, int memoryRows, int memorySize, int flag) {
        Result r = new Result(CONNECT);
        r.mainString = connectionString;
        r.subString = user;
        r.databaseName = databaseName;
        r.updateCount = zone;
        r.memoryRows = memoryRows;
        r.memorySize = memorySize;
        r.connectFlag = flag;
        return r;
    }

    /** A request that a session reuses; its data row has one slot per session setting. */
    public static Result newReusableRequest() {
        Result r = new Result(0);
        r.data = new Object[4];
        return r;
    }

    public static Result newError(String message, String sqlState, int code) {
        Result r = new Result(ERROR);
        r.mainString = message;
        r.subString = sqlState;
        r.errorCode = code;
        return r;
    }

    public static Result fromThrowable(Throwable t) {
        ConversionException e = t instanceof ConversionException ? (ConversionException) t
                : ErrorFactory.wrap(t, 458, null);
        return newError(e.getMessage(), e.getSQLState(), e.getErrorCode());
    }

    public static Result of(ResultNavigator navigator) {
        Result r = new Result(DATA);
        r.rowData = navigator;
        return r;
    }

    public static String messageTypeName(int type) {
        switch (type) {
        case UPDATECOUNT: return "UPDATECOUNT";
        case ERROR: return "ERROR";
        case DATA: return "DATA";
        case PREPARE_ACK: return "PREPARE_ACK";
        case SETSESSIONATTR: return "SETSESSIONATTR";
        case REQUESTDATA: return "REQUESTDATA";
        case CONNECT: return "CONNECT";
        case DISCONNECT: return "DISCONNECT";
        case ENDTRAN: return "ENDTRAN";
        case EXECDIRECT: return "EXECDIRECT";
        case EXECUTE: return "EXECUTE";
        case FREESTMT: return "FREESTMT";
        case PREPARE: return "PREPARE";
        case CLOSE_RESULT: return "CLOSE_RESULT";
        case GETMETADATA: return "GETMETADATA";
        default: return "TYPE" + type;
        }
    }

    /** Makes this the request of the given mode, clearing the previous request. */
    public void resetRequest(int mode) {
        this.mode = mode;
        statementId = 0;
        updateCount = 0;
        fetchSize = 0;
        mainString = null;
        subString = null;
        requestKind = 0;
        action = 0;
        rowCallback.callback = null;
        if (data != null)
            java.util.Arrays.fill(data, null);
    }

    public void setMainString(String mainString) {
        this.mainString = mainString;
    }

    public void setStatementId(long statementId) {
        this.statementId = statementId;
    }

    public void setUpdateCount(int count) {
        updateCount = count;
    }

    public void setFetchSize(int size) {
        fetchSize = size;
    }

    public void setSessionId(long id) {
        sessionId = id;
    }

    public void setConnectionContext(int databaseId) {
        this.databaseId = databaseId;
    }

    public void setSubString(String s) {
        subString = s;
    }

    public void setData(Object[] data) {
        this.data = data;
    }

    public int getMode() {
        return mode;
    }

    public boolean isError() {
        return mode == ERROR;
    }

    /** The message of an error, the SQL of a request, the row id column of a connect answer. */
    public String getMainString() {
        return mainString;
    }

    /** The SQL state of an error, the schema of a connect answer. */
    public String getSubString() {
        return subString;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getConnectionContext() {
        return databaseId;
    }

    public long getStatementId() {
        return statementId;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    /** Memory rows of a connect request. */
    public int getMemoryRows() {
        return memoryRows;
    }

    /** Memory size of a connect request. */
    public int getMemorySize() {
        return memorySize;
    }

    public int getConnectFlag() {
        return connectFlag;
    }

    /** The single row of data: session settings or parameter values. */
    public Object[] getDataRow() {
        return data;
    }

    public ResultBuffer getData() {
        return rowData;
    }

    /** Attaches the client session that received this result. */
    public void setSession(Session clientSession) {
        session = clientSession;
    }

    public Session getSession() {
        return session;
    }

    // ------------------------------------------------------------------ frames

    /** Writes this result as a frame into the row output, which starts over. */
    public void write(CalendarRowOutput out, boolean streaming) throws IOException {
        out.reset();
        out.writeByte(mode);
        out.writeInt(0);
        out.writeInt(databaseId);
        out.writeString(mainString);
        out.writeString(subString);
        out.writeString(databaseName);
        out.writeLong(sessionId);
        out.writeLong(statementId);
        out.writeInt(updateCount);
        out.writeInt(fetchSize);
        out.writeInt(errorCode);
        out.writeInt(memoryRows);
        out.writeInt(memorySize);
        out.writeInt(connectFlag);
        out.writeInt(requestKind);
        out.writeInt(action);
        out.writeInt(readOnlyFlag);
        out.writeInt(warnings == null ? -1 : warnings.length);
        for (int i = 0; warnings != null && i < warnings.length; i++) {
            out.writeString(warnings[i].getMessage());
            out.writeString(warnings[i].getSQLState());
            out.writeInt(warnings[i].getErrorCode());
        }
        out.writeInt(data == null ? -1 : data.length);
        for (int i = 0; data != null && i < data.length; i++)
            out.writeData(data[i], null);
        ResultCallback.write(out, resultMeta);
        ResultCallback.write(out, parameterInfo);
        out.writeByte(rowData == null ? 0 : 1);
        if (rowData != null)
            rowData.write(out, resultMeta);
        out.writeLengthAt(1);
    }

    /** Writes this result as a frame to a socket stream. */
    public void writeTo(SessionContext session, OutputStream stream, CalendarRowOutput out) throws IOException {
        write(out, false);
        stream.write(out.getBuffer(), 0, out.size());
        stream.flush();
    }

    /**
     * Reads a frame whose mode byte was read already; the row input starts at the length field.
     */
    public static Result read(SessionContext session, Result request, int type, DataInputStream in,
            CalendarRowInput rowIn, boolean complete) throws IOException {
        rowIn.readInt();
        return readBody(type, rowIn);
    }

    private static Result readBody(int type, CalendarRowInput rowIn) throws IOException {
        Result r = new Result(type);
        r.databaseId = rowIn.readInt();
        r.mainString = rowIn.readString();
        r.subString = rowIn.readString();
        r.databaseName = rowIn.readString();
        r.sessionId = rowIn.readLong();
        r.statementId = rowIn.readLong();
        r.updateCount = rowIn.readInt();
        r.fetchSize = rowIn.readInt();
        r.errorCode = rowIn.readInt();
        r.memoryRows = rowIn.readInt();
        r.memorySize = rowIn.readInt();
        r.connectFlag = rowIn.readInt();
        r.requestKind = rowIn.readInt();
        r.action = rowIn.readInt();
        r.readOnlyFlag = rowIn.readInt();
        int n = rowIn.readInt();
        if (n >= 0) {
            r.warnings = new ClientSqlException[n];
            for (int i = 0; i < n; i++)
                r.warnings[i] = new ClientSqlException(newError(rowIn.readString(), rowIn.readString(), rowIn.readInt()));
        }
        n = rowIn.readInt();
        if (n >= 0) {
            r.data = new Object[n];
            for (int i = 0; i < n; i++)
                r.data[i] = rowIn.readData(null);
        }
        r.resultMeta = ResultCallback.read(rowIn);
        r.parameterInfo = ResultCallback.read(rowIn);
        if (rowIn.readByte() != 0)
            r.rowData = ResultBuffer.read(rowIn, r.resultMeta);
        return r;
    }

    /** Reads the answer to a request from a socket stream. */
    public static Result readFrame(Result request, DataInputStream in, CalendarRowInput rowIn) throws IOException {
        int type = in.readByte();
        int length = in.readInt();
        rowIn.readBlock(in, length);
        return readBody(type, rowIn);
    }
}
