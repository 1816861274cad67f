/*
 * Runs a stored operation through the session's connection and wraps what comes back as a query
 * result. createStatement attaches a ProcedureStatement whose execute describes any declared
 * parameters in the command's paramResult, passes them with the session's result slots to the
 * connection, builds column metadata from the returned source and wraps that source in a
 * ResultNavigator. setMetadata must be called before execute, which reads the operation through
 * metadata.
 */
package dratalix.phoenix6_00_1096.sql;

import dratalix.phoenix6_00_1096.api.io.AbstractConnection;
import dratalix.phoenix6_00_1096.api.io.ColumnMetadataSource;
import dratalix.phoenix6_00_1096.api.metadata.Operation;
import dratalix.phoenix6_00_1096.api.metadata.Parameter;
import dratalix.phoenix6_00_1096.sql.navigator.ResultNavigator;
import dratalix.phoenix6_00_1096.sql.result.Result;
import dratalix.phoenix6_00_1096.sql.result.ResultCallback;
import dratalix.phoenix6_00_1096.sql.types.ColumnType;
import dratalix.phoenix6_00_1096.sql.types.DataTypeHandler;
import dratalix.phoenix6_00_1096.sql.types.DefaultTypeInfo;

public class ProcedureCommand extends ProcedureNode {

  /**
   * Filled by execute only when the operation has parameters and shared by every statement of this
   * command; otherwise it keeps its earlier value, initially null.
   */
  protected ResultCallback paramResult;
  Operation metadata;

  public ProcedureCommand(int type) {
    super(type);
  }

  public void setMetadata(Operation op) {
    this.metadata = op;
  }

  public Operation getMetadata() {
    return metadata;
  }

  @Override
  public int getMaxDynamicResults() {
    return 1;
  }

  @Override
  public void createStatement(SessionContext session, CatalogLookupResult result) {
    statement = new ProcedureStatement(this);
  }

  class ProcedureStatement extends ResultStatement {

    private ProcedureCommand owner;
    private ResultCallback resultInfo;

    ProcedureStatement(ProcedureCommand procedureCommand) {
      super(44);
      this.owner = procedureCommand;
      // getMaxDynamicResults returns 1 here, so the mode is 2 unless a subclass returns zero or
      // less.
      resultMode = (ProcedureCommand.this.getMaxDynamicResults() > 0 ? 2 : 58);
    }

    @Override
    public Result execute(SessionContext session) {
      int i;
      String procedureName = owner.getIdentifier().name;
      AbstractConnection conn = session.getConnection(procedureName);
      Result result;

      // Stays null for an operation without parameters and is handed to the connection as null.
      Parameter[] params = null;
      if (owner.metadata.hasParameters()) {
        int n = owner.metadata.getParameterCount();
        params = new Parameter[n];
        ProcedureCommand.this.paramResult = ResultCallback.forParameters(n);

        for (i = 0; i < n; i++) {
          Parameter p = owner.metadata.getParameter(i);
          params[i] = p;
          // Parameters are named by position, e.g. @p0 and @p1 for two, each with mode 1 and a
          // nullable flag of 1 or 0.
          ProcedureCommand.this.paramResult.columnNames[i] = "@p" + i;
          ProcedureCommand.this.paramResult.columnDataTypes[i] = ColumnType.fromSqlType(p.getSqlType());
          ProcedureCommand.this.paramResult.parameterModes[i] = 1;
          ProcedureCommand.this.paramResult.parameterNullable[i] = p.isNullable() ? (byte) 1 : (byte) 0;
        }
      }
      ColumnMetadataSource rs = conn.executeStatement(owner.metadata, params, session.state.results);
      int width = rs.getFieldCount();

      resultInfo = ResultCallback.forColumns(width);
      resultInfo.jdbcTypes = new int[width];
      for (i = 0; i < width; i++) {
        String nam = rs.getName(i);
        String tab = null;
        // The built column type uses the JDBC mapping of the reported SQL type, while jdbcTypes
        // keeps the raw column type from the source; descriptors carry no table name.
        int sqlType = ColumnType.toJdbcType(rs.getSqlType(i));
        int type = rs.getColumnType(i);
        DataTypeHandler handler = ColumnType.defaultFactory.createHandler();
        DefaultTypeInfo info = DefaultTypeInfo.defaultInfo;
        long precision = rs.getPrecision(i);
        int scale = rs.getScale(i);
        resultInfo.columnDescriptors[i] = new ColumnDescriptor(null, procedureName, tab, nam);
        resultInfo.columnDataTypes[i] = ColumnType.build(sqlType, handler, info, precision, scale, type);
        resultInfo.columnNames[i] = nam;
        resultInfo.jdbcTypes[i] = type;
      }

      result = Result.of(new ResultNavigator(session, rs));
      result.columnInfo = resultInfo;
      result.parameterInfo = getParamResult();

      // Stores the result in the last of the session's result slots, the same array given to
      // executeStatement.
      if (owner.getMaxDynamicResults() > 0) {
        session.state.results[session.state.results.length - 1] = result;
      }
      return result;
    }

    @Override
    public ResultCallback getParamResult() {
      return ProcedureCommand.this.paramResult;
    }

    @Override
    public ResultCallback getResultInfo() {
      return resultInfo;
    }

    @Override
    public String describe(SessionContext session) {
      return owner.metadata.getName() + " : " + owner.metadata.getDescription();
    }
  }

}
