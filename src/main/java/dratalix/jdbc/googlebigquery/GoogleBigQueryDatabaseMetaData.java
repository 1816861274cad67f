package dratalix.jdbc.googlebigquery;

import java.sql.SQLException;

import dratalix.phoenix6_00_1096.api.DatabaseMetaData2;

/**
 * The database metadata of a GoogleBigQuery connection. BigQuery quotes names with backquotes.
 */
public class GoogleBigQueryDatabaseMetaData extends DatabaseMetaData2
{
  public GoogleBigQueryDatabaseMetaData(GoogleBigQueryImplConnection connection) throws SQLException
  {
    super(connection);
  }

  @Override
  public String getIdentifierQuoteString()
  {
    return "`";
  }
}
