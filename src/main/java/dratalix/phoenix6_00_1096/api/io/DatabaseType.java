/*
 * Lists backend kinds, each with a numeric id and a display label. It maps ids or labels back to
 * constants by a linear search over values(), and both lookups return null when nothing matches.
 */
package dratalix.phoenix6_00_1096.api.io;

public enum DatabaseType {
	
	SALESFORCE(1, "Salesforce"),
	SQLSERVERTEST(2, "SQLServerTest"),
	ADP(4, "ADP"),
	APRIMO(5, "Aprimo"),
	ELOQUA(6, "Eloqua"),
	RIGHTNOW(7, "RightNow"),
	SUCCESSFACTORS(8, "SuccessFactors"),
	SUGARCRM(9, "SugarCRM"),
	TALEO(10, "Taleo"),
	WORKDAY(11, "Workday"),
	DATABASEDOTCOM(12, "database.com"),
	FORCEDOTCOM(13, "force.com"),
	CONCUR(14, "Concur"),
	INTACCT(15, "Intacct"),
	NETSUITE(16, "NetSuite"),
	DYNAMODB(17, "DynamoDB"),
	BIGTABLE(18, "BigTable"),
	HIVE(19, "Hive"),
	CASSANDRA(20, "Cassandra"),
	MONGODB(21, "MongoDB"),
	REDIS(22, "Redis"),
	AMAZONRDS(23, "Amazon RDS"),
	SQLAZURE(24, "SQL Azure"),
	FACEBOOK(25, "facebook"),
	GOOGLEPLUS(26, "google+"),
	LINKEDIN(27, "LinkedIn"),
	TWITTER(28, "Twitter"),
	OPENACCESS(29, "OpenAccess"),
	SERVICEMAX(30, "ServiceMax"),
	VEEVACRM(31, "Veeva CRM"),
	DYNAMICSCRM(32, "Dynamics CRM"),
	FINANCIALFORCE(33, "FinancialForce"),
	HUBSPOT(34,"HubSpot"),
	SALESFORCEBASIC(35,"Salesforce Basic"),
	ROLLBASE(36,"Rollbase"),
	OPENEDGE(37,"OpenEdge"),

	/**
	 * Ids 38 and 40 are unused, like 3 above. Every id is unique, so fromId matches at most one
	 * constant and returns null for the gaps.
	 */
	MARKETO(39,"Marketo"),
	DB2(41,"DB2"),
	MYSQL(42,"MySQL"),
	ORACLE(43,"Oracle"),
	POSTGRESQL(44,"PostgreSQL"),
	SAPHANA(45,"SAP Hana"),
	SQLSERVER(46,"SQL Server"),
	REDSHIFT(47,"Redshift"),
	IMPALA(48,"Impala"),
	HADAPT(49,"Hadapt"),
	HAWQ(50,"Hawq"),
	GREENPLUM(51,"Greenplum"),
	INFORMIX(52, "Informix"),
	SYBASE(53, "Sybase");


	private int id;
	private String label;

	private DatabaseType(int id, String label) {
		this.label = label;
		this.id = id;
	}

	public static DatabaseType fromId(int id) {
		for (DatabaseType type : DatabaseType.values()) {
			if (type.id == id)
				return type;
		}
		return null;
	}

	/**
	 * Matches the display label exactly and case-sensitively, not the constant name: fromName("SQL
	 * Server") gives SQLSERVER, while fromName("SQLSERVER") or fromName(null) gives null.
	 */
	public static DatabaseType fromName(String target) {
		for (DatabaseType type : DatabaseType.values()) {
			if (type.label.equals(target))
				return type;
		}
		return null;
	}

	public int getID() {
		return this.id;
	}

	public String getName() {
		return label;
	}

	/**
	 * Returns the label, so valueOf(toString()) fails for constants such as AMAZONRDS whose label
	 * differs from the constant name; use fromName for the round trip.
	 */
	@Override
	public String toString() {
		return label;
	}

}
