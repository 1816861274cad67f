package dratalix.jdbc.googlebigquery;

import java.sql.SQLException;

import dratalix.phoenix6_00_1096.api.CloudDatabaseMetaData;

/**
 * The database metadata of a GoogleBigQuery connection. BigQuery quotes names with backquotes.
 */
public class GoogleBigQueryDatabaseMetaData extends CloudDatabaseMetaData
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
