/*
 * Connects the shared REST session framework to Google BigQuery. Query blocks are read through a
 * GoogleBigQueryReader backed by a GoogleBigQueryBuilder, and native SQL text is parsed by
 * SyntaxParser. Batch, script and DDL statements each run through a new GoogleBigQueryJob. The DDL
 * path can also reload schema metadata afterwards.
 */
package dratalix.jdbc.googlebigquery.adapter;

import java.util.logging.Level;

import dratalix.jdbc.googlebigquery.syntax.SyntaxParser;
import dratalix.phoenix6_00_1096.api.AbstractApiDriver;
import dratalix.phoenix6_00_1096.api.ConversionException;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.io.Adapter;
import dratalix.phoenix6_00_1096.api.io.QueryStatement;
import dratalix.phoenix6_00_1096.api.io.ResultCursor;
import dratalix.phoenix6_00_1096.api.metadata.ColumnMetadata;
import dratalix.phoenix6_00_1096.api.metadata.JoinMetadata;
import dratalix.phoenix6_00_1096.api.metadata.MetaContext;
import dratalix.phoenix6_00_1096.api.props.ConnectionProperties;
import dratalix.phoenix6_00_1096.api.query.QueryBlock;
import dratalix.phoenix6_00_1096.sql.SchemaRefresher;
import dratalix.phoenix6_00_1096.sql.SessionContext;
import dratalix.phoenix6_00_1096.sql.SqlQuery;
import dratalix.phoenix6_00_1096.sql.result.Result;

/**
 * <p>
 * Defines GoogleBigQuerySession
 *  
 */
public class GoogleBigQuerySession extends RestSession {

  public GoogleBigQuerySession(AbstractApiDriver driver, Adapter adapter, ConnectionProperties configProperties, ConnectionProperties connectionProperties, MetaContext metaContext) {
    super(driver, adapter, configProperties, connectionProperties, metaContext);
  }

  /**
   * Always returns null, so no SQL text is produced from a query block here; executeQuery takes
   * the block directly.
   */
  @Override
  public String translateQuery(QueryBlock query) throws ConversionException {
	//nothing to be done here.
	return null;
  }

  @Override
  public ResultCursor executeQuery(QueryBlock query, long fetchSize, boolean scrollableCursor) throws ConversionException {
    // fetchSize and scrollableCursor are not used; the builder and the reader get the same query
    // and session, and the reader's last argument is null.
    GoogleBigQueryBuilder builder = new GoogleBigQueryBuilder(query, this);

    return new GoogleBigQueryReader(query, this, builder, null);
  }

  @Override
  public QueryStatement resolveSchema(String sqlText) {
	  return new GoogleBigQueryStatement(sqlText);
  }
 
  @Override
  public QueryStatement planQuery(SqlQuery sqlQuery) {
    // The parse result may be null; the CONFIG log then records the syntax as "HSQL", and null is
    // still returned to the caller.
    QueryStatement statement = SyntaxParser.parse(this, sqlQuery.getQuery());
    if (logger.isConfigLoggable()) {
      logger.reset();
      logger.put("syntax", (statement == null) ? "HSQL" : statement.getDataSourceType().toString());
      if (statement != null && statement.getCategory() != null)
        logger.put("category", statement.getCategory().name());
      logger.log(Level.CONFIG, "GoogleBigQuerySession.parseNativeStatement");
      // The FINE records sit inside the CONFIG check, so they are written only when CONFIG is
      // loggable as well.
      if (logger.isFineLoggable()) {
        logger.reset();
        logger.put("sql", sqlQuery.getQuery());
        logger.log(Level.FINE, "GoogleBigQuerySession.parseNativeStatement.sql");
        if (statement != null && statement.getMetadata() != null) {
          logger.reset();
          logger.put("table", statement.getMetadata().getSchema().getName() + '.' + statement.getMetadata().getName());
          // Column names are joined with a comma placed only between names, so columns a, b and c
          // log as "a,b,c".
          StringBuilder columnNames = new StringBuilder();
          for (ColumnMetadata column : statement.getMetadata().getColumns()) {
            if (columnNames.length() > 0)
              columnNames.append(',');
            columnNames.append(column.getName());
          }
          logger.put("columns", columnNames.toString());
          logger.log(Level.FINE, "GoogleBigQuerySession.parseNativeStatement.table");
        }
      }
    }
    return statement;
  }

  @Override
  public Result executeSqlBatch(SessionContext sessionContext, QueryStatement statement, String sql) {
    GoogleBigQueryJob job = new GoogleBigQueryJob(this);

    // Unlike the script and DDL paths, this passes a null session context to the job. The result
    // format is set up on the statement only after the job has run, and is then copied onto the
    // result.
    Result result = job.executeNativeQuery(statement, null);
    statement.initResultFormat(this);
    result.resultFormat = statement.getResultFormat();
    return result;
  }

  @Override
  public Result executeSqlScript(SessionContext sessionContext, QueryStatement statement, String sql) {
    GoogleBigQueryJob job = new GoogleBigQueryJob(this);

    // The job's result is returned as is, with no result format assigned.
    return job.executeNativeQuery(statement, sessionContext);
  }

  @Override
  public Result executeNativeDdl(SessionContext sessionContext, QueryStatement statement, String sql) {
    GoogleBigQueryJob job = new GoogleBigQueryJob(this);

    Result result = job.executeNativeQuery(statement, sessionContext);
    // This runs only when the RefreshSchemaForDDL property is enabled. Join metadata is read
    // before and after refreshEntity so the refresher receives both old and new versions, and
    // finish is called after refresh.
    if (getConfigProperties().isEnabled("RefreshSchemaForDDL")) {
      MetaContext metaContext = sessionContext.connection.tableMetadata;
      JoinMetadata oldMetadata = metaContext.getJoinMetadata();
      metaContext.refreshEntity(this, null, true, null);
      JoinMetadata newMetadata = metaContext.getJoinMetadata();
      SchemaRefresher refresher = sessionContext.connection.refresher;
      refresher.refresh(sessionContext, newMetadata, oldMetadata, false);
      refresher.finish();
    }
    return result;
  }
 
}
