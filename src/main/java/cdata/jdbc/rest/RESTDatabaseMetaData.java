package cdata.jdbc.rest;

import NorriTix.MetadataListing;
import NorriTix.ParameterList;
import NorriTix.RestDriverInfo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * What a RESTConnection says about the driver and the SQL it accepts. Product and driver names and
 * versions come from RestDriverInfo.
 */
public class RESTDatabaseMetaData implements DatabaseMetaData {
   private final RESTConnection connection;

   public RESTDatabaseMetaData(RESTConnection connection) {
      this.connection = connection;
   }

   /**
    * The rows of a listing of the provider's tables or procedures, run like a statement: the
    * licence is checked first.
    */
   private ResultSet list(MetadataListing listing) throws SQLException {
      if (connection.isClosed()) {
         throw new SQLException("The connection is closed.", "08003");
      }
      try {
         listing.setConnection(connection.getEngine());
         return new RESTResultSet(null, listing.execute(new ParameterList()), 0);
      } catch (Exception ex) {
         throw RESTStatement.toSQLException(ex);
      }
   }

   /**
    * Part index of the dotted version, such as 21 and 0 of "21.0.7930.0".
    */
   private static int versionPart(int index) {
      return Integer.parseInt(RestDriverInfo.getInfo("Version").split("\\.")[index]);
   }

   @Override
   public Connection getConnection() throws SQLException {
      return connection;
   }

   @Override
   public String getUserName() throws SQLException {
      try {
         return connection.getConfig().getAttr("User");
      } catch (Exception ex) {
         throw new SQLException(ex.getMessage(), ex);
      }
   }

   @Override
   public boolean isReadOnly() throws SQLException {
      return connection.isReadOnly();
   }

   @Override
   public RowIdLifetime getRowIdLifetime() throws SQLException {
      return RowIdLifetime.ROWID_UNSUPPORTED;
   }

   @Override
   public boolean supportsResultSetType(int type) throws SQLException {
      return type == ResultSet.TYPE_FORWARD_ONLY;
   }

   @Override
   public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
      return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
   }

   @Override
   public boolean supportsResultSetHoldability(int holdability) throws SQLException {
      return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
   }

   @Override
   public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
      return level == Connection.TRANSACTION_NONE;
   }

   @Override
   public <T> T unwrap(Class<T> iface) throws SQLException {
      if (iface.isInstance(this)) {
         return iface.cast(this);
      }
      throw new SQLException("The metadata does not wrap a " + iface.getName() + ".");
   }

   @Override
   public boolean isWrapperFor(Class<?> iface) throws SQLException {
      return iface.isInstance(this);
   }

   @Override
   public boolean allProceduresAreCallable() throws SQLException {
      return true;
   }

   @Override
   public boolean allTablesAreSelectable() throws SQLException {
      return true;
   }

   @Override
   public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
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
   public boolean deletesAreDetected(int type) throws SQLException {
      return false;
   }

   @Override
   public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
      return false;
   }

   @Override
   public boolean generatedKeyAlwaysReturned() throws SQLException {
      return false;
   }

   @Override
   public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
      throw new SQLFeatureNotSupportedException("Listing Attributes is not supported.");
   }

   @Override
   public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
      throw new SQLFeatureNotSupportedException("Listing BestRowIdentifier is not supported.");
   }

   @Override
   public String getCatalogSeparator() throws SQLException {
      return ".";
   }

   @Override
   public String getCatalogTerm() throws SQLException {
      return "catalog";
   }

   @Override
   public ResultSet getCatalogs() throws SQLException {
      return list(MetadataListing.catalogs());
   }

   @Override
   public ResultSet getClientInfoProperties() throws SQLException {
      throw new SQLFeatureNotSupportedException("Listing ClientInfoProperties is not supported.");
   }

   @Override
   public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
      throw new SQLFeatureNotSupportedException("Listing ColumnPrivileges is not supported.");
   }

   @Override
   public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
      return list(MetadataListing.columns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
   }

   @Override
   public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
      throw new SQLFeatureNotSupportedException("Listing CrossReference is not supported.");
   }

   @Override
   public int getDatabaseMajorVersion() throws SQLException {
      return versionPart(0);
   }

   @Override
   public int getDatabaseMinorVersion() throws SQLException {
      return versionPart(1);
   }

   @Override
   public String getDatabaseProductName() throws SQLException {
      return RestDriverInfo.getInfo("Datasource");
   }

   @Override
   public String getDatabaseProductVersion() throws SQLException {
      return RestDriverInfo.getInfo("Version");
   }

   @Override
   public int getDefaultTransactionIsolation() throws SQLException {
      return Connection.TRANSACTION_NONE;
   }

   @Override
   public int getDriverMajorVersion() {
      return versionPart(0);
   }

   @Override
   public int getDriverMinorVersion() {
      return versionPart(1);
   }

   @Override
   public String getDriverName() throws SQLException {
      return RestDriverInfo.getInfo("Product");
   }

   @Override
   public String getDriverVersion() throws SQLException {
      return RestDriverInfo.getInfo("Version");
   }

   @Override
   public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
      throw new SQLFeatureNotSupportedException("Listing ExportedKeys is not supported.");
   }

   @Override
   public String getExtraNameCharacters() throws SQLException {
      return "";
   }

   @Override
   public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
      throw new SQLFeatureNotSupportedException("Listing FunctionColumns is not supported.");
   }

   @Override
   public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
      throw new SQLFeatureNotSupportedException("Listing Functions is not supported.");
   }

   @Override
   public String getIdentifierQuoteString() throws SQLException {
      return "\"";
   }

   @Override
   public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
      throw new SQLFeatureNotSupportedException("Listing ImportedKeys is not supported.");
   }

   @Override
   public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
      return list(MetadataListing.indexInfo(catalog, schema, table, unique));
   }

   @Override
   public int getJDBCMajorVersion() throws SQLException {
      return 4;
   }

   @Override
   public int getJDBCMinorVersion() throws SQLException {
      return 2;
   }

   @Override
   public int getMaxBinaryLiteralLength() throws SQLException {
      return 0;
   }

   @Override
   public int getMaxCatalogNameLength() throws SQLException {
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
   public int getMaxProcedureNameLength() throws SQLException {
      return 0;
   }

   @Override
   public int getMaxRowSize() throws SQLException {
      return 0;
   }

   @Override
   public int getMaxSchemaNameLength() throws SQLException {
      return 0;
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
   public String getNumericFunctions() throws SQLException {
      return "";
   }

   @Override
   public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
      return list(MetadataListing.primaryKeys(catalog, schema, table));
   }

   @Override
   public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
      return list(MetadataListing.procedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
   }

   @Override
   public String getProcedureTerm() throws SQLException {
      return "procedure";
   }

   @Override
   public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
      return list(MetadataListing.procedures(catalog, schemaPattern, procedureNamePattern));
   }

   @Override
   public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
      throw new SQLFeatureNotSupportedException("Listing PseudoColumns is not supported.");
   }

   @Override
   public int getResultSetHoldability() throws SQLException {
      return ResultSet.CLOSE_CURSORS_AT_COMMIT;
   }

   @Override
   public String getSQLKeywords() throws SQLException {
      return "";
   }

   @Override
   public int getSQLStateType() throws SQLException {
      return DatabaseMetaData.sqlStateSQL;
   }

   @Override
   public String getSchemaTerm() throws SQLException {
      return "schema";
   }

   @Override
   public ResultSet getSchemas() throws SQLException {
      return list(MetadataListing.schemas(null, null));
   }

   @Override
   public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
      return list(MetadataListing.schemas(catalog, schemaPattern));
   }

   @Override
   public String getSearchStringEscape() throws SQLException {
      return "\\";
   }

   @Override
   public String getStringFunctions() throws SQLException {
      return "";
   }

   @Override
   public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
      throw new SQLFeatureNotSupportedException("Listing SuperTables is not supported.");
   }

   @Override
   public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
      throw new SQLFeatureNotSupportedException("Listing SuperTypes is not supported.");
   }

   @Override
   public String getSystemFunctions() throws SQLException {
      return "";
   }

   @Override
   public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
      throw new SQLFeatureNotSupportedException("Listing TablePrivileges is not supported.");
   }

   @Override
   public ResultSet getTableTypes() throws SQLException {
      return list(MetadataListing.tableTypes());
   }

   @Override
   public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
      return list(MetadataListing.tables(catalog, schemaPattern, tableNamePattern, types));
   }

   @Override
   public String getTimeDateFunctions() throws SQLException {
      return "";
   }

   @Override
   public ResultSet getTypeInfo() throws SQLException {
      return list(MetadataListing.typeInfo());
   }

   @Override
   public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
      throw new SQLFeatureNotSupportedException("Listing UDTs is not supported.");
   }

   @Override
   public String getURL() throws SQLException {
      return connection.getUrl();
   }

   @Override
   public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
      throw new SQLFeatureNotSupportedException("Listing VersionColumns is not supported.");
   }

   @Override
   public boolean insertsAreDetected(int type) throws SQLException {
      return false;
   }

   @Override
   public boolean isCatalogAtStart() throws SQLException {
      return true;
   }

   @Override
   public boolean locatorsUpdateCopy() throws SQLException {
      return false;
   }

   @Override
   public boolean nullPlusNonNullIsNull() throws SQLException {
      return true;
   }

   @Override
   public boolean nullsAreSortedAtEnd() throws SQLException {
      return false;
   }

   @Override
   public boolean nullsAreSortedAtStart() throws SQLException {
      return false;
   }

   @Override
   public boolean nullsAreSortedHigh() throws SQLException {
      return false;
   }

   @Override
   public boolean nullsAreSortedLow() throws SQLException {
      return true;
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
   public boolean othersUpdatesAreVisible(int type) throws SQLException {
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
   public boolean ownUpdatesAreVisible(int type) throws SQLException {
      return false;
   }

   @Override
   public boolean storesLowerCaseIdentifiers() throws SQLException {
      return false;
   }

   @Override
   public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
      return false;
   }

   @Override
   public boolean storesMixedCaseIdentifiers() throws SQLException {
      return true;
   }

   @Override
   public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
      return true;
   }

   @Override
   public boolean storesUpperCaseIdentifiers() throws SQLException {
      return false;
   }

   @Override
   public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
      return false;
   }

   @Override
   public boolean supportsANSI92EntryLevelSQL() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsANSI92FullSQL() throws SQLException {
      return false;
   }

   @Override
   public boolean supportsANSI92IntermediateSQL() throws SQLException {
      return false;
   }

   @Override
   public boolean supportsAlterTableWithAddColumn() throws SQLException {
      return false;
   }

   @Override
   public boolean supportsAlterTableWithDropColumn() throws SQLException {
      return false;
   }

   @Override
   public boolean supportsBatchUpdates() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsCatalogsInDataManipulation() throws SQLException {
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
   public boolean supportsCatalogsInProcedureCalls() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsCatalogsInTableDefinitions() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsColumnAliasing() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsConvert() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsConvert(int fromType, int toType) throws SQLException {
      return true;
   }

   @Override
   public boolean supportsCoreSQLGrammar() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsCorrelatedSubqueries() throws SQLException {
      return true;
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
   public boolean supportsDifferentTableCorrelationNames() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsExpressionsInOrderBy() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsExtendedSQLGrammar() throws SQLException {
      return false;
   }

   @Override
   public boolean supportsFullOuterJoins() throws SQLException {
      return false;
   }

   @Override
   public boolean supportsGetGeneratedKeys() throws SQLException {
      return false;
   }

   @Override
   public boolean supportsGroupBy() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsGroupByBeyondSelect() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsGroupByUnrelated() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsIntegrityEnhancementFacility() throws SQLException {
      return false;
   }

   @Override
   public boolean supportsLikeEscapeClause() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsLimitedOuterJoins() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsMinimumSQLGrammar() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsMixedCaseIdentifiers() throws SQLException {
      return false;
   }

   @Override
   public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
      return false;
   }

   @Override
   public boolean supportsMultipleOpenResults() throws SQLException {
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
   public boolean supportsNamedParameters() throws SQLException {
      return false;
   }

   @Override
   public boolean supportsNonNullableColumns() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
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
   public boolean supportsOrderByUnrelated() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsOuterJoins() throws SQLException {
      return true;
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
   public boolean supportsSavepoints() throws SQLException {
      return false;
   }

   @Override
   public boolean supportsSchemasInDataManipulation() throws SQLException {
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
   public boolean supportsSchemasInProcedureCalls() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsSchemasInTableDefinitions() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsSelectForUpdate() throws SQLException {
      return false;
   }

   @Override
   public boolean supportsStatementPooling() throws SQLException {
      return false;
   }

   @Override
   public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
      return false;
   }

   @Override
   public boolean supportsStoredProcedures() throws SQLException {
      return true;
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
   public boolean supportsTableCorrelationNames() throws SQLException {
      return true;
   }

   @Override
   public boolean supportsTransactions() throws SQLException {
      return false;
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
   public boolean updatesAreDetected(int type) throws SQLException {
      return false;
   }

   @Override
   public boolean usesLocalFilePerTable() throws SQLException {
      return false;
   }

   @Override
   public boolean usesLocalFiles() throws SQLException {
      return false;
   }
}
