/*
 * Lists the data source dialects a QueryStatement can be tagged with.
 */
package dratalix.phoenix6_00_1096.api.io;

public enum DataSourceType
{
	CassandraCQL,

	CouchbaseN1QL,

	GoogleBigQueryStandard,
	GoogleBigQueryLegacy,
	GoogleBigQueryPreview,

	MongoDB,
	
	SalesforceSOQL,
	
	Snowflake
}
