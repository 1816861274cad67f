/*
 * Forwards each java.sql.DatabaseMetaData call of a connection handle to the physical metadata
 * held in metaData and returns its answer, or lets its exception through, unchanged. initWrapper
 * must set both fields before any call, and cleanup clears them. Only getConnection, unwrap and
 * isWrapperFor do more than forward: getConnection answers from the stored handle, and the wrapper
 * checks test this object before asking metaData. ResultSets, strings and flags come back as
 * metaData produced them; nothing is cached or wrapped here, so each call is a fresh call on the
 * physical side.
 */
package dratalix.jdbcx.base6_00_000569;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * The DatabaseMetaData of a connection handle: every call goes to the physical connection's
 * metadata, and getConnection answers the handle.
 */
public class AbstractMetaData implements java.sql.DatabaseMetaData {
    private static String footprint = "$Revision: #1 $";


    /**
     * Read at every forwarding call rather than copied into fields, so a later initWrapper
     * retargets this object at once, and all answers track the current physical metadata.
     */
    protected java.sql.DatabaseMetaData metaData;
    /**
     * Stored only for getConnection to return; no forwarding method consults it, so the physical
     * answers never depend on which handle asked.
     */
    protected BaseConnectionWrapper connection;

    /**
     * A protected setter rather than a constructor, so the same object can be bound again; each
     * call replaces both references together, keeping them from belonging to different
     * connections.
     */
    protected void initWrapper(java.sql.DatabaseMetaData metaData, BaseConnectionWrapper connection) {
        this.metaData = metaData;
        this.connection = connection;
    }

    /**
     * Drops the references to the physical metadata and the handle.
     */
    protected void cleanup() {
        // After this, the forwarding methods must not run until initWrapper is called again, since
        // they dereference metaData with no null check.
        metaData = null;
        // After this, getConnection returns null rather than throwing, because it reads only this
        // field.
        connection = null;
    }

    /**
     * Does not ask metaData, so a caller that walks from the metadata back to its connection stays
     * on the handle instead of reaching the physical connection.
     */
    @Override
    public Connection getConnection() throws SQLException {
        return connection;
    }

    /**
     * Checks this object first: unwrap(java.sql.DatabaseMetaData.class) returns this wrapper
     * because it implements that interface, and only an interface it lacks goes to
     * metaData.unwrap, which then decides whether to cast or throw SQLException.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return iface.isInstance(this) ? iface.cast(this) : metaData.unwrap(iface);
    }

    /**
     * Gives true in exactly the cases where unwrap answers from this object, otherwise the
     * physical answer, so the two methods agree; when this object matches, metaData is not
     * consulted at all.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || metaData.isWrapperFor(iface);
    }

    /**
     * A pure forward; the handle adds no restriction of its own on which procedures count as
     * callable.
     */
    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        return metaData.allProceduresAreCallable();
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        return metaData.allTablesAreSelectable();
    }

    /**
     * Per JDBC, true means an SQLException while auto-commit is on closes every open result set,
     * holdable ones included; the flag comes from the physical metadata unchanged.
     */
    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return metaData.autoCommitFailureClosesAllResultSets();
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return metaData.dataDefinitionCausesTransactionCommit();
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return metaData.dataDefinitionIgnoredInTransactions();
    }

    /**
     * The result-set type argument passes through with no range check here, so an unknown type
     * constant is left for the physical metadata to reject or answer.
     */
    @Override
    public boolean deletesAreDetected(int p1) throws SQLException {
        return metaData.deletesAreDetected(p1);
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return metaData.doesMaxRowSizeIncludeBlobs();
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return metaData.generatedKeyAlwaysReturned();
    }

    /**
     * The ResultSet is returned exactly as the physical metadata built it, without a wrapper
     * around it.
     */
    @Override
    public ResultSet getAttributes(String p1, String p2, String p3, String p4) throws SQLException {
        return metaData.getAttributes(p1, p2, p3, p4);
    }

    @Override
    public ResultSet getBestRowIdentifier(String p1, String p2, String p3, int p4, boolean p5) throws SQLException {
        return metaData.getBestRowIdentifier(p1, p2, p3, p4, p5);
    }

    /**
     * Text answers like this one are returned as given, with no trimming and no default put in for
     * null.
     */
    @Override
    public String getCatalogSeparator() throws SQLException {
        return metaData.getCatalogSeparator();
    }

    @Override
    public String getCatalogTerm() throws SQLException {
        return metaData.getCatalogTerm();
    }

    @Override
    public ResultSet getCatalogs() throws SQLException {
        return metaData.getCatalogs();
    }

    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        return metaData.getClientInfoProperties();
    }

    @Override
    public ResultSet getColumnPrivileges(String p1, String p2, String p3, String p4) throws SQLException {
        return metaData.getColumnPrivileges(p1, p2, p3, p4);
    }

    /**
     * The catalog, schema pattern, table pattern and column pattern go through in the same order;
     * the JDBC rule that a null catalog or schema does not narrow the search is applied entirely
     * by the physical metadata.
     */
    @Override
    public ResultSet getColumns(String p1, String p2, String p3, String p4) throws SQLException {
        return metaData.getColumns(p1, p2, p3, p4);
    }

    /**
     * All six arguments, the parent table's catalog, schema and table followed by the foreign
     * table's, keep their positions when forwarded.
     */
    @Override
    public ResultSet getCrossReference(String p1, String p2, String p3, String p4, String p5, String p6) throws SQLException {
        return metaData.getCrossReference(p1, p2, p3, p4, p5, p6);
    }

    @Override
    public int getDatabaseMajorVersion() throws SQLException {
        return metaData.getDatabaseMajorVersion();
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException {
        return metaData.getDatabaseMinorVersion();
    }

    @Override
    public String getDatabaseProductName() throws SQLException {
        return metaData.getDatabaseProductName();
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException {
        return metaData.getDatabaseProductVersion();
    }

    /**
     * The answer is one of the Connection.TRANSACTION_* constants as the physical driver reports
     * it; the handle's own isolation setting is not consulted.
     */
    @Override
    public int getDefaultTransactionIsolation() throws SQLException {
        return metaData.getDefaultTransactionIsolation();
    }

    /**
     * Declares no SQLException because the interface method declares none, so a failure inside
     * metaData can reach the caller only as an unchecked exception.
     */
    @Override
    public int getDriverMajorVersion() {
        return metaData.getDriverMajorVersion();
    }

    /**
     * Like the major version, this cannot throw a checked exception through this method.
     */
    @Override
    public int getDriverMinorVersion() {
        return metaData.getDriverMinorVersion();
    }

    /**
     * Names the physical driver; nothing here reports the wrapper layer itself.
     */
    @Override
    public String getDriverName() throws SQLException {
        return metaData.getDriverName();
    }

    @Override
    public String getDriverVersion() throws SQLException {
        return metaData.getDriverVersion();
    }

    @Override
    public ResultSet getExportedKeys(String p1, String p2, String p3) throws SQLException {
        return metaData.getExportedKeys(p1, p2, p3);
    }

    @Override
    public String getExtraNameCharacters() throws SQLException {
        return metaData.getExtraNameCharacters();
    }

    @Override
    public ResultSet getFunctionColumns(String p1, String p2, String p3, String p4) throws SQLException {
        return metaData.getFunctionColumns(p1, p2, p3, p4);
    }

    @Override
    public ResultSet getFunctions(String p1, String p2, String p3) throws SQLException {
        return metaData.getFunctions(p1, p2, p3);
    }

    /**
     * Whatever quote the physical driver uses comes back as is: if metaData answers a backquote,
     * so does this handle, and callers must quote names with it.
     */
    @Override
    public String getIdentifierQuoteString() throws SQLException {
        return metaData.getIdentifierQuoteString();
    }

    @Override
    public ResultSet getImportedKeys(String p1, String p2, String p3) throws SQLException {
        return metaData.getImportedKeys(p1, p2, p3);
    }

    /**
     * The unique-only and approximate flags are forwarded unchanged, so whether approximate
     * statistics are allowed is decided by the physical driver.
     */
    @Override
    public ResultSet getIndexInfo(String p1, String p2, String p3, boolean p4, boolean p5) throws SQLException {
        return metaData.getIndexInfo(p1, p2, p3, p4, p5);
    }

    /**
     * Reports the JDBC version of the physical driver, not that of this wrapper class.
     */
    @Override
    public int getJDBCMajorVersion() throws SQLException {
        return metaData.getJDBCMajorVersion();
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException {
        return metaData.getJDBCMinorVersion();
    }

    /**
     * Per JDBC, 0 from any getMax method means no limit or an unknown limit; the value passes
     * through with no reinterpretation here.
     */
    @Override
    public int getMaxBinaryLiteralLength() throws SQLException {
        return metaData.getMaxBinaryLiteralLength();
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException {
        return metaData.getMaxCatalogNameLength();
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException {
        return metaData.getMaxCharLiteralLength();
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException {
        return metaData.getMaxColumnNameLength();
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException {
        return metaData.getMaxColumnsInGroupBy();
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException {
        return metaData.getMaxColumnsInIndex();
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException {
        return metaData.getMaxColumnsInOrderBy();
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException {
        return metaData.getMaxColumnsInSelect();
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException {
        return metaData.getMaxColumnsInTable();
    }

    /**
     * The limit on concurrent connections is the physical database's; connections opened as
     * handles are not counted here.
     */
    @Override
    public int getMaxConnections() throws SQLException {
        return metaData.getMaxConnections();
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException {
        return metaData.getMaxCursorNameLength();
    }

    @Override
    public int getMaxIndexLength() throws SQLException {
        return metaData.getMaxIndexLength();
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException {
        return metaData.getMaxProcedureNameLength();
    }

    @Override
    public int getMaxRowSize() throws SQLException {
        return metaData.getMaxRowSize();
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException {
        return metaData.getMaxSchemaNameLength();
    }

    @Override
    public int getMaxStatementLength() throws SQLException {
        return metaData.getMaxStatementLength();
    }

    @Override
    public int getMaxStatements() throws SQLException {
        return metaData.getMaxStatements();
    }

    @Override
    public int getMaxTableNameLength() throws SQLException {
        return metaData.getMaxTableNameLength();
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException {
        return metaData.getMaxTablesInSelect();
    }

    @Override
    public int getMaxUserNameLength() throws SQLException {
        return metaData.getMaxUserNameLength();
    }

    /**
     * JDBC defines this as a comma-separated list of function names; it is returned as one
     * unparsed string.
     */
    @Override
    public String getNumericFunctions() throws SQLException {
        return metaData.getNumericFunctions();
    }

    @Override
    public ResultSet getPrimaryKeys(String p1, String p2, String p3) throws SQLException {
        return metaData.getPrimaryKeys(p1, p2, p3);
    }

    @Override
    public ResultSet getProcedureColumns(String p1, String p2, String p3, String p4) throws SQLException {
        return metaData.getProcedureColumns(p1, p2, p3, p4);
    }

    @Override
    public String getProcedureTerm() throws SQLException {
        return metaData.getProcedureTerm();
    }

    @Override
    public ResultSet getProcedures(String p1, String p2, String p3) throws SQLException {
        return metaData.getProcedures(p1, p2, p3);
    }

    @Override
    public ResultSet getPseudoColumns(String p1, String p2, String p3, String p4) throws SQLException {
        return metaData.getPseudoColumns(p1, p2, p3, p4);
    }

    /**
     * Reports the physical metadata's default holdability, ResultSet.HOLD_CURSORS_OVER_COMMIT or
     * ResultSet.CLOSE_CURSORS_AT_COMMIT, and not a holdability set on the handle.
     */
    @Override
    public int getResultSetHoldability() throws SQLException {
        return metaData.getResultSetHoldability();
    }

    /**
     * The RowIdLifetime enum constant comes back unchanged from the physical metadata.
     */
    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return metaData.getRowIdLifetime();
    }

    /**
     * A comma-separated list of the database's non-SQL:2003 keywords, returned unparsed.
     */
    @Override
    public String getSQLKeywords() throws SQLException {
        return metaData.getSQLKeywords();
    }

    /**
     * Either DatabaseMetaData.sqlStateXOpen or DatabaseMetaData.sqlStateSQL, whichever form of
     * SQLState the physical driver puts in its exceptions.
     */
    @Override
    public int getSQLStateType() throws SQLException {
        return metaData.getSQLStateType();
    }

    @Override
    public String getSchemaTerm() throws SQLException {
        return metaData.getSchemaTerm();
    }

    /**
     * This overload and the two-argument one each forward to their matching physical overload, so
     * how their results relate is left to the physical metadata.
     */
    @Override
    public ResultSet getSchemas() throws SQLException {
        return metaData.getSchemas();
    }

    @Override
    public ResultSet getSchemas(String p1, String p2) throws SQLException {
        return metaData.getSchemas(p1, p2);
    }

    /**
     * The escape for _ and % in the pattern arguments of this class's other methods; since those
     * arguments pass through unchanged, callers must escape with this exact string.
     */
    @Override
    public String getSearchStringEscape() throws SQLException {
        return metaData.getSearchStringEscape();
    }

    @Override
    public String getStringFunctions() throws SQLException {
        return metaData.getStringFunctions();
    }

    @Override
    public ResultSet getSuperTables(String p1, String p2, String p3) throws SQLException {
        return metaData.getSuperTables(p1, p2, p3);
    }

    @Override
    public ResultSet getSuperTypes(String p1, String p2, String p3) throws SQLException {
        return metaData.getSuperTypes(p1, p2, p3);
    }

    @Override
    public String getSystemFunctions() throws SQLException {
        return metaData.getSystemFunctions();
    }

    @Override
    public ResultSet getTablePrivileges(String p1, String p2, String p3) throws SQLException {
        return metaData.getTablePrivileges(p1, p2, p3);
    }

    @Override
    public ResultSet getTableTypes() throws SQLException {
        return metaData.getTableTypes();
    }

    /**
     * The table-types array is handed on as the same reference, not a copy; per JDBC, null means
     * every table type.
     */
    @Override
    public ResultSet getTables(String p1, String p2, String p3, String[] p4) throws SQLException {
        return metaData.getTables(p1, p2, p3, p4);
    }

    @Override
    public String getTimeDateFunctions() throws SQLException {
        return metaData.getTimeDateFunctions();
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException {
        return metaData.getTypeInfo();
    }

    /**
     * The int array of type codes is passed as the same reference, and null is left for the
     * physical metadata to treat as all types.
     */
    @Override
    public ResultSet getUDTs(String p1, String p2, String p3, int[] p4) throws SQLException {
        return metaData.getUDTs(p1, p2, p3, p4);
    }

    /**
     * Per JDBC, this may be null when the physical driver cannot build a URL; no fallback is
     * supplied here.
     */
    @Override
    public String getURL() throws SQLException {
        return metaData.getURL();
    }

    /**
     * The user name as the physical connection knows it; the handle keeps no separate user of its
     * own here.
     */
    @Override
    public String getUserName() throws SQLException {
        return metaData.getUserName();
    }

    @Override
    public ResultSet getVersionColumns(String p1, String p2, String p3) throws SQLException {
        return metaData.getVersionColumns(p1, p2, p3);
    }

    @Override
    public boolean insertsAreDetected(int p1) throws SQLException {
        return metaData.insertsAreDetected(p1);
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException {
        return metaData.isCatalogAtStart();
    }

    /**
     * Answers from the physical metadata alone, so the result reflects the physical connection's
     * state.
     */
    @Override
    public boolean isReadOnly() throws SQLException {
        return metaData.isReadOnly();
    }

    @Override
    public boolean locatorsUpdateCopy() throws SQLException {
        return metaData.locatorsUpdateCopy();
    }

    /**
     * Tells whether NULL concatenated with a non-NULL value gives NULL; it is forwarded without a
     * local default.
     */
    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException {
        return metaData.nullPlusNonNullIsNull();
    }

    /**
     * Each of the four null-ordering questions is a separate forward; nothing here checks that
     * their answers are consistent with one another.
     */
    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException {
        return metaData.nullsAreSortedAtEnd();
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException {
        return metaData.nullsAreSortedAtStart();
    }

    @Override
    public boolean nullsAreSortedHigh() throws SQLException {
        return metaData.nullsAreSortedHigh();
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException {
        return metaData.nullsAreSortedLow();
    }

    /**
     * The result-set type argument goes through unchanged, as in the other visibility and
     * detection methods that take one.
     */
    @Override
    public boolean othersDeletesAreVisible(int p1) throws SQLException {
        return metaData.othersDeletesAreVisible(p1);
    }

    @Override
    public boolean othersInsertsAreVisible(int p1) throws SQLException {
        return metaData.othersInsertsAreVisible(p1);
    }

    @Override
    public boolean othersUpdatesAreVisible(int p1) throws SQLException {
        return metaData.othersUpdatesAreVisible(p1);
    }

    @Override
    public boolean ownDeletesAreVisible(int p1) throws SQLException {
        return metaData.ownDeletesAreVisible(p1);
    }

    @Override
    public boolean ownInsertsAreVisible(int p1) throws SQLException {
        return metaData.ownInsertsAreVisible(p1);
    }

    @Override
    public boolean ownUpdatesAreVisible(int p1) throws SQLException {
        return metaData.ownUpdatesAreVisible(p1);
    }

    /**
     * The six stores*Identifiers answers come from the physical metadata, so callers that fold
     * case for the pattern arguments of this class should follow them.
     */
    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return metaData.storesLowerCaseIdentifiers();
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return metaData.storesLowerCaseQuotedIdentifiers();
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return metaData.storesMixedCaseIdentifiers();
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return metaData.storesMixedCaseQuotedIdentifiers();
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return metaData.storesUpperCaseIdentifiers();
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return metaData.storesUpperCaseQuotedIdentifiers();
    }

    /**
     * The ANSI92 grammar levels are reported separately, each as the physical driver states it.
     */
    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return metaData.supportsANSI92EntryLevelSQL();
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException {
        return metaData.supportsANSI92FullSQL();
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return metaData.supportsANSI92IntermediateSQL();
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return metaData.supportsAlterTableWithAddColumn();
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return metaData.supportsAlterTableWithDropColumn();
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException {
        return metaData.supportsBatchUpdates();
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return metaData.supportsCatalogsInDataManipulation();
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return metaData.supportsCatalogsInIndexDefinitions();
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return metaData.supportsCatalogsInPrivilegeDefinitions();
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return metaData.supportsCatalogsInProcedureCalls();
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return metaData.supportsCatalogsInTableDefinitions();
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException {
        return metaData.supportsColumnAliasing();
    }

    /**
     * The no-argument form asks whether CONVERT is supported at all, and the two-argument overload
     * below answers for one specific pair of types.
     */
    @Override
    public boolean supportsConvert() throws SQLException {
        return metaData.supportsConvert();
    }

    /**
     * Both arguments are java.sql.Types codes, the source type then the target type, forwarded in
     * that order.
     */
    @Override
    public boolean supportsConvert(int p1, int p2) throws SQLException {
        return metaData.supportsConvert(p1, p2);
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException {
        return metaData.supportsCoreSQLGrammar();
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return metaData.supportsCorrelatedSubqueries();
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return metaData.supportsDataDefinitionAndDataManipulationTransactions();
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return metaData.supportsDataManipulationTransactionsOnly();
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return metaData.supportsDifferentTableCorrelationNames();
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return metaData.supportsExpressionsInOrderBy();
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return metaData.supportsExtendedSQLGrammar();
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException {
        return metaData.supportsFullOuterJoins();
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException {
        return metaData.supportsGetGeneratedKeys();
    }

    @Override
    public boolean supportsGroupBy() throws SQLException {
        return metaData.supportsGroupBy();
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return metaData.supportsGroupByBeyondSelect();
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException {
        return metaData.supportsGroupByUnrelated();
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return metaData.supportsIntegrityEnhancementFacility();
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException {
        return metaData.supportsLikeEscapeClause();
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException {
        return metaData.supportsLimitedOuterJoins();
    }

    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return metaData.supportsMinimumSQLGrammar();
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return metaData.supportsMixedCaseIdentifiers();
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return metaData.supportsMixedCaseQuotedIdentifiers();
    }

    /**
     * Whether several ResultSets from one CallableStatement may be open at once is decided by the
     * physical driver.
     */
    @Override
    public boolean supportsMultipleOpenResults() throws SQLException {
        return metaData.supportsMultipleOpenResults();
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException {
        return metaData.supportsMultipleResultSets();
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException {
        return metaData.supportsMultipleTransactions();
    }

    /**
     * Named parameters in callable statements depend on the physical driver, and the handle adds
     * none of its own.
     */
    @Override
    public boolean supportsNamedParameters() throws SQLException {
        return metaData.supportsNamedParameters();
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException {
        return metaData.supportsNonNullableColumns();
    }

    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return metaData.supportsOpenCursorsAcrossCommit();
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return metaData.supportsOpenCursorsAcrossRollback();
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return metaData.supportsOpenStatementsAcrossCommit();
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return metaData.supportsOpenStatementsAcrossRollback();
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException {
        return metaData.supportsOrderByUnrelated();
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException {
        return metaData.supportsOuterJoins();
    }

    @Override
    public boolean supportsPositionedDelete() throws SQLException {
        return metaData.supportsPositionedDelete();
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException {
        return metaData.supportsPositionedUpdate();
    }

    /**
     * Both the result-set type and the concurrency constant pass through, so the answer is the
     * physical driver's for that exact pair.
     */
    @Override
    public boolean supportsResultSetConcurrency(int p1, int p2) throws SQLException {
        return metaData.supportsResultSetConcurrency(p1, p2);
    }

    @Override
    public boolean supportsResultSetHoldability(int p1) throws SQLException {
        return metaData.supportsResultSetHoldability(p1);
    }

    @Override
    public boolean supportsResultSetType(int p1) throws SQLException {
        return metaData.supportsResultSetType(p1);
    }

    @Override
    public boolean supportsSavepoints() throws SQLException {
        return metaData.supportsSavepoints();
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return metaData.supportsSchemasInDataManipulation();
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return metaData.supportsSchemasInIndexDefinitions();
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return metaData.supportsSchemasInPrivilegeDefinitions();
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return metaData.supportsSchemasInProcedureCalls();
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return metaData.supportsSchemasInTableDefinitions();
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException {
        return metaData.supportsSelectForUpdate();
    }

    /**
     * Reports the physical driver's own pooling; pooling done at the handle level plays no part in
     * this answer.
     */
    @Override
    public boolean supportsStatementPooling() throws SQLException {
        return metaData.supportsStatementPooling();
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return metaData.supportsStoredFunctionsUsingCallSyntax();
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException {
        return metaData.supportsStoredProcedures();
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return metaData.supportsSubqueriesInComparisons();
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException {
        return metaData.supportsSubqueriesInExists();
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException {
        return metaData.supportsSubqueriesInIns();
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return metaData.supportsSubqueriesInQuantifieds();
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException {
        return metaData.supportsTableCorrelationNames();
    }

    /**
     * The isolation level is a Connection.TRANSACTION_* constant passed through unchecked.
     */
    @Override
    public boolean supportsTransactionIsolationLevel(int p1) throws SQLException {
        return metaData.supportsTransactionIsolationLevel(p1);
    }

    @Override
    public boolean supportsTransactions() throws SQLException {
        return metaData.supportsTransactions();
    }

    @Override
    public boolean supportsUnion() throws SQLException {
        return metaData.supportsUnion();
    }

    @Override
    public boolean supportsUnionAll() throws SQLException {
        return metaData.supportsUnionAll();
    }

    @Override
    public boolean updatesAreDetected(int p1) throws SQLException {
        return metaData.updatesAreDetected(p1);
    }

    /**
     * Like usesLocalFiles below, answered by the physical metadata and not fixed here.
     */
    @Override
    public boolean usesLocalFilePerTable() throws SQLException {
        return metaData.usesLocalFilePerTable();
    }

    /**
     * The last forwarding method; like the others, it needs metaData set by initWrapper and not
     * yet cleared by cleanup.
     */
    @Override
    public boolean usesLocalFiles() throws SQLException {
        return metaData.usesLocalFiles();
    }
}
