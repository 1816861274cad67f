/*
 * Answers DatabaseMetaData for one BaseConnection. Capability flags, limits, terms and driver
 * identity are constants or come from BaseDriver and the connection's properties. Product name and
 * version, the read-only state, the identifier quote and each catalog result set come from a
 * BaseImplDatabaseMetaData. impl() creates it from the connection on first use when none was
 * passed in. Each catalog method hands its JDBC method name and arguments to getCatalogResult and
 * wraps the answer in a BaseResultSet.
 */
package dratalix.jdbc.base6_00_000569;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * The DatabaseMetaData of a BaseConnection. Driver facts are answered here; product facts and the
 * catalog result sets come from the driver's BaseImplDatabaseMetaData, created on first use.
 * Catalog results keep the standard JDBC column layout of each method.
 */
public class BaseDatabaseMetaData implements DatabaseMetaData {

    private final BaseConnection connection;
    /**
     * If the constructor got null, this stays null until a call needs it and is then reused for
     * the life of this object.
     */
    private BaseImplDatabaseMetaData impl;

    BaseDatabaseMetaData(BaseConnection connection, BaseImplDatabaseMetaData impl) {
        this.connection = connection;
        this.impl = impl;
    }

    private BaseImplDatabaseMetaData impl() throws SQLException {
        if (impl == null) {
            // Created through the connection's implementation, so product facts follow the driver
            // behind that connection.
            impl = connection.impl.createImplDatabaseMetaData();
        }
        return impl;
    }

    private String driverKey() {
        // The key is derived from the runtime class name of the connection's implementation, with
        // the marker ImplConnection passed to ClassNames.extractName.
        return ClassNames.extractName(connection.impl.getClass().getName(), "ImplConnection");
    }

    private ResultSet catalogResult(String method, Object[] args) throws SQLException {
        // Only catalog queries check that the connection is open. The constant flags and the
        // delegated facts still answer after close.
        connection.checkOpen();
        // No Statement produced this result, so the statement argument is null. The method name
        // and argument array are all the implementation gets to tell the catalog calls apart.
        return new BaseResultSet(null, connection, impl().getCatalogResult(method, args));
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw connection.exceptions.notSupported("unwrap to " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this);
    }

    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        return false;
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        return true;
    }

    @Override
    public String getURL() throws SQLException {
        // The url field of the connection; null if it was never set.
        return connection.url;
    }

    @Override
    public String getUserName() throws SQLException {
        // Read from the connection properties on each call; null when no user property was given.
        char[] user = connection.impl.connectionProperties.getUser();
        return user == null ? null : new String(user);
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        // Asked of the implementation metadata, not taken from the flag BaseConnection.setReadOnly
        // sets.
        return impl().isReadOnly();
    }

    @Override
    public boolean nullsAreSortedHigh() throws SQLException {
        return false;
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException {
        // Nulls are reported as sorted low: first in ascending order and last in descending. Hence
        // the at-start and at-end answers are both false.
        return true;
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException {
        return false;
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException {
        return false;
    }

    @Override
    public String getDatabaseProductName() throws SQLException {
        return impl().getDatabaseProductName();
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException {
        return impl().getDatabaseProductVersion();
    }

    @Override
    public String getDriverName() throws SQLException {
        return driverKey() + " JDBC driver";
    }

    @Override
    public String getDriverVersion() throws SQLException {
        String base = BaseDriver.VERSIONS;
        // Takes BaseDriver.VERSIONS up to its first space and appends what the implementation
        // returns for the full string. VERSIONS needs a space; without one, indexOf gives -1 and
        // substring throws StringIndexOutOfBoundsException.
        return base.substring(0, base.indexOf(' ')) + connection.impl.getComponentVersions(base);
    }

    @Override
    public int getDriverMajorVersion() {
        // The major and minor numbers are BaseDriver constants and do not depend on the
        // connection.
        return BaseDriver.MAJOR_VERSION;
    }

    @Override
    public int getDriverMinorVersion() {
        return BaseDriver.MINOR_VERSION;
    }

    @Override
    public boolean usesLocalFiles() throws SQLException {
        return false;
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        // With supportsMixedCaseIdentifiers false, unquoted identifiers are reported as
        // case-insensitive but stored as written. Quoted identifiers are case-sensitive and also
        // stored as written.
        return true;
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    @Override
    public String getIdentifierQuoteString() throws SQLException {
        // The quote string depends on the engine, so it comes from the implementation.
        return impl().getIdentifierQuoteString();
    }

    @Override
    public String getSQLKeywords() throws SQLException {
        // Empty lists: no extra keywords or scalar function names are advertised.
        return "";
    }

    @Override
    public String getNumericFunctions() throws SQLException {
        return "";
    }

    @Override
    public String getStringFunctions() throws SQLException {
        return "";
    }

    @Override
    public String getSystemFunctions() throws SQLException {
        return "";
    }

    @Override
    public String getTimeDateFunctions() throws SQLException {
        return "";
    }

    @Override
    public String getSearchStringEscape() throws SQLException {
        // A backslash is reported as the escape for _ and % in the pattern arguments of the
        // catalog methods.
        return "\\";
    }

    @Override
    public String getExtraNameCharacters() throws SQLException {
        return "";
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException {
        return true;
    }

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsConvert() throws SQLException {
        // No CONVERT function is advertised, for any pair of types.
        return false;
    }

    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return false;
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsGroupBy() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        // The grammar levels reported are ODBC minimum and core plus ANSI-92 entry level only.
        return true;
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException {
        // Full outer joins are reported as supported, along with the limited form.
        return true;
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException {
        return true;
    }

    @Override
    public String getSchemaTerm() throws SQLException {
        return "schema";
    }

    @Override
    public String getProcedureTerm() throws SQLException {
        return "procedure";
    }

    @Override
    public String getCatalogTerm() throws SQLException {
        return "catalog";
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException {
        // Catalog names come first and are joined with a dot, as in catalog.schema.table.
        return true;
    }

    @Override
    public String getCatalogSeparator() throws SQLException {
        return ".";
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        // Schema and catalog qualifiers are reported for data manipulation and table definitions
        // only, not for procedure calls, indexes or privileges.
        return true;
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsPositionedDelete() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsUnion() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsUnionAll() throws SQLException {
        return true;
    }

    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        // No cursor or statement is reported to survive a commit or rollback, which fits
        // CLOSE_CURSORS_AT_COMMIT below.
        return false;
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return false;
    }

    @Override
    public int getMaxBinaryLiteralLength() throws SQLException {
        // For each getMax method here, 0 has its JDBC meaning: no limit, or the limit is not
        // known.
        return 0;
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxConnections() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxIndexLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxRowSize() throws SQLException {
        return 0;
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return false;
    }

    @Override
    public int getMaxStatementLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxStatements() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxTableNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException {
        return 0;
    }

    @Override
    public int getMaxUserNameLength() throws SQLException {
        return 0;
    }

    @Override
    public int getDefaultTransactionIsolation() throws SQLException {
        // With transactions reported unsupported, TRANSACTION_NONE is both the default and the
        // only level supportsTransactionIsolationLevel accepts. It is also the isolation
        // BaseConnection starts with.
        return Connection.TRANSACTION_NONE;
    }

    @Override
    public boolean supportsTransactions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        return level == Connection.TRANSACTION_NONE;
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return false;
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return false;
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return false;
    }

    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        // Each catalog method passes its arguments unchanged and in JDBC parameter order, nulls
        // included.
        return catalogResult("getProcedures", new Object[]{catalog, schemaPattern, procedureNamePattern});
    }

    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        return catalogResult("getProcedureColumns", new Object[]{catalog, schemaPattern, procedureNamePattern, columnNamePattern});
    }

    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        // The types array is passed as the same reference; in JDBC terms null means all types.
        return catalogResult("getTables", new Object[]{catalog, schemaPattern, tableNamePattern, types});
    }

    @Override
    public ResultSet getSchemas() throws SQLException {
        // Both getSchemas overloads use the name getSchemas, so the argument array length (zero
        // here, two in the other) is what separates them.
        return catalogResult("getSchemas", new Object[]{});
    }

    @Override
    public ResultSet getCatalogs() throws SQLException {
        return catalogResult("getCatalogs", new Object[]{});
    }

    @Override
    public ResultSet getTableTypes() throws SQLException {
        return catalogResult("getTableTypes", new Object[]{});
    }

    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return catalogResult("getColumns", new Object[]{catalog, schemaPattern, tableNamePattern, columnNamePattern});
    }

    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        return catalogResult("getColumnPrivileges", new Object[]{catalog, schema, table, columnNamePattern});
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return catalogResult("getTablePrivileges", new Object[]{catalog, schemaPattern, tableNamePattern});
    }

    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        // scope and nullable are boxed into Integer and Boolean in the array.
        return catalogResult("getBestRowIdentifier", new Object[]{catalog, schema, table, scope, nullable});
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return catalogResult("getVersionColumns", new Object[]{catalog, schema, table});
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        return catalogResult("getPrimaryKeys", new Object[]{catalog, schema, table});
    }

    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return catalogResult("getImportedKeys", new Object[]{catalog, schema, table});
    }

    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return catalogResult("getExportedKeys", new Object[]{catalog, schema, table});
    }

    @Override
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        return catalogResult("getCrossReference", new Object[]{parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable});
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException {
        return catalogResult("getTypeInfo", new Object[]{});
    }

    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        // unique and approximate are boxed into Boolean in the array.
        return catalogResult("getIndexInfo", new Object[]{catalog, schema, table, unique, approximate});
    }

    @Override
    public boolean supportsResultSetType(int type) throws SQLException {
        // Mirrors BaseConnection.createImplStatement, which refuses every other type and
        // concurrency.
        return type == ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        // With forward-only, read-only results, no change by this or another transaction is
        // reported as visible or detected, for any type.
        return false;
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean updatesAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean deletesAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean insertsAreDetected(int type) throws SQLException {
        return false;
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException {
        // Batches are reported as supported; BaseBulkLoad relies on addBatch and executeBatch.
        return true;
    }

    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        // The int[] of type codes is passed as is.
        return catalogResult("getUDTs", new Object[]{catalog, schemaPattern, typeNamePattern, types});
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Returns the BaseConnection this object was built for.
        return connection;
    }

    @Override
    public boolean supportsSavepoints() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException {
        return false;
    }

    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return catalogResult("getSuperTypes", new Object[]{catalog, schemaPattern, typeNamePattern});
    }

    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return catalogResult("getSuperTables", new Object[]{catalog, schemaPattern, tableNamePattern});
    }

    @Override
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        return catalogResult("getAttributes", new Object[]{catalog, schemaPattern, typeNamePattern, attributeNamePattern});
    }

    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        // Only CLOSE_CURSORS_AT_COMMIT is reported, the holdability BaseConnection starts with.
        return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public int getDatabaseMajorVersion() throws SQLException {
        // Engine version numbers come from the implementation, unlike the constant driver numbers.
        return impl().getDatabaseMajorVersion();
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException {
        return impl().getDatabaseMinorVersion();
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException {
        // Together with the minor version below, this reports JDBC 4.2.
        return 4;
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException {
        return 2;
    }

    @Override
    public int getSQLStateType() throws SQLException {
        // SQLStates are reported as SQL-standard codes through the sqlStateSQL constant rather
        // than X/Open.
        return sqlStateSQL;
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException {
        return false;
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException {
        return false;
    }

    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        // Row ids are reported as unsupported.
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        return catalogResult("getSchemas", new Object[]{catalog, schemaPattern});
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return false;
    }

    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return false;
    }

    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        // This result still comes from the implementation, although BaseConnection refuses to set
        // client info.
        return catalogResult("getClientInfoProperties", new Object[]{});
    }

    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        return catalogResult("getFunctions", new Object[]{catalog, schemaPattern, functionNamePattern});
    }

    @Override
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        return catalogResult("getFunctionColumns", new Object[]{catalog, schemaPattern, functionNamePattern, columnNamePattern});
    }

    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return catalogResult("getPseudoColumns", new Object[]{catalog, schemaPattern, tableNamePattern, columnNamePattern});
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return false;
    }

}
