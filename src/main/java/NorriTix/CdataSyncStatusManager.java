/*
 * Writes a sync status row for a source catalog and schema into the CDATA_SYNC_STATUS table,
 * reading it from the backup table beside it. The layout of each table is detected by matching its
 * columns against the known versions. When the status table has an older layout, it is first
 * copied to the backup table, and the row is read from that copy and written to a status table
 * created at the newest layout. When the status table is absent or already newest, the row comes
 * from an existing backup table, if any.
 */
package NorriTix;

public class CdataSyncStatusManager {
  private static String STATUS_TABLE = "CDATA_SYNC_STATUS";
  
  private static String STATUS_BACKUP_TABLE = "CDATA_SYNC_STATUS_BACKUP";
  
  /**
   * Order matters: index 0 is taken as the newest layout by latestVersion, and findTable uses the
   * first layout whose columns match, so newer layouts are tried first.
   */
  private static StatusTableBase[] tableVersions = { 
    new ReplicateStatusTable2(),
    new ReplicateStatusTable()
    };

  private ConnectionProperties context;
  
  private DbConnection connection;
  
  private TableRef statusTable;
  
  private TableRef backupTable;
  
  private ReplicationOptions logger;
  
  /**
   * Both table references take the catalog and schema from the connection properties, so the
   * status and backup tables always sit side by side.
   */
  public CdataSyncStatusManager(ConnectionProperties context, DbConnection connection, ReplicationOptions logger) {
    this.context = context;
    this.logger = logger;
    this.connection = connection;
    String catalog = this.context.getCatalog();
    String schema = this.context.getSchema();
    this.statusTable = new TableRef(catalog, schema, STATUS_TABLE);
    this.backupTable = new TableRef(catalog, schema, STATUS_BACKUP_TABLE);
  }
  
  /**
   * Returns 1 when a row was written and 0 when no backup table was found or its query returned
   * null.
   */
  public int syncStatus(QueryCommand query, String sourceCatalog, String sourceSchema) throws Exception {
    StatusTableBase cdcStatusTable = null;
    StatusResultSet resultSet = null;
    int errorCount = 0;
    // A status table whose columns match no known layout is treated the same as a missing one.
    StatusTableBase cdcStatusTable2 = findTable(this.statusTable);
    if (cdcStatusTable2 == null) {
      cdcStatusTable = findTable(this.backupTable);
      if (cdcStatusTable != null)
        try {
          resultSet = cdcStatusTable.query(query, sourceCatalog, sourceSchema);
        } catch (Exception e) {
          throw new Exception("Unable to query the status table.", e);
        }  
      if (resultSet != null)
        try {
          errorCount = updateStatus(cdcStatusTable2, resultSet, query, sourceCatalog, sourceSchema);
        } catch (Exception e) {
          throw new Exception("Unable to update the '" + STATUS_TABLE + "' table.", e);
        }  
    } else if (cdcStatusTable2.isLatest()) {
      cdcStatusTable = findTable(this.backupTable);
      if (cdcStatusTable != null)
        try {
          resultSet = cdcStatusTable.query(query, sourceCatalog, sourceSchema);
        } catch (Exception e) {
          throw new Exception("Unable to query the status table.", e);
        }  
      if (resultSet != null)
        try {
          errorCount = updateStatus(cdcStatusTable2, resultSet, query, sourceCatalog, sourceSchema);
        } catch (Exception e) {
          throw new Exception("Unable to update the '" + STATUS_TABLE + "' table.", e);
        }  
    } else {
      // Any existing backup is dropped before the old status table is copied under the backup
      // name.
      cdcStatusTable = findTable(this.backupTable);
      if (cdcStatusTable != null)
        cdcStatusTable.drop();
      try {
        cdcStatusTable = backupAndUpgrade(cdcStatusTable2);
        // the status table is then recreated at the latest version
        cdcStatusTable2 = null;
      } catch (Exception e) {
        throw new Exception("Failed to backup the old status row.", e);
      } 
      try {
        resultSet = cdcStatusTable.query(query, sourceCatalog, sourceSchema);
      } catch (Exception e) {
        throw new Exception("Unable to query the status table.", e);
      }  
      if (resultSet != null)
        try {
          // cdcStatusTable2 is null here, so updateStatus creates the status table at the newest
          // layout and inserts the row.
          errorCount = updateStatus(cdcStatusTable2, resultSet, query, sourceCatalog, sourceSchema);
        } catch (Exception e) {
          throw new Exception("Unable to update the '" + STATUS_TABLE + "' table.", e);
        }  
    } 
    return errorCount;
  }
  
  /**
   * True only when the status table exists and matches an older layout; a missing or unrecognized
   * table gives false.
   */
  public boolean needsUpgrade() {
    StatusTableBase cdcStatusTable = findTable(this.statusTable);
    return (cdcStatusTable != null && !cdcStatusTable.isLatest());
  }
  
  static StatusTableBase latestVersion() {
    return tableVersions[0];
  }
  
  /**
   * Returns null when reading the columns throws, as for an absent table, or when no layout
   * matches; otherwise it returns a fresh instance of the matching layout bound to the given
   * table.
   */
  private StatusTableBase findTable(TableRef tableToFind) {
    StatusTableBase tableEvaluate = null;
    ColumnInfo[] columns = null;
    try {
      columns = this.connection.getColumns(tableToFind.getCatalog(), tableToFind.getSchema(), tableToFind.getTableName());
    } catch (Exception e) {
      return null;
    }
    for (int i = 0; i < tableVersions.length; i++) {
      tableEvaluate = tableVersions[i];
      if (tableEvaluate.matches(columns)) {
        tableEvaluate = tableEvaluate.create(this.context, this.connection, tableToFind, this.logger);
        break;
      } 
      // Reset so that a loop ending with no match returns null rather than the last layout tried.
      tableEvaluate = null;
    } 
    return tableEvaluate;
  }
  
  /**
   * A null table means the status table is created at the newest layout and the row is inserted.
   * An existing newest table is updated when a row is already present for the query, otherwise
   * inserted. An older layout is refused.
   */
  private int updateStatus(StatusTableBase cdcStatusTable, StatusResultSet resultSet, QueryCommand query, String sourceCatalog, String sourceSchema) throws Exception {
    if (cdcStatusTable == null) {
      cdcStatusTable = latestVersion().create(this.context, this.connection, this.statusTable, this.logger);
      cdcStatusTable.createTable();
      cdcStatusTable.insert(resultSet);
    } else if (cdcStatusTable.isLatest()) {
      Object object = cdcStatusTable.query(query, sourceCatalog, sourceSchema);
      if (object != null) {
        cdcStatusTable.update(resultSet);
      } else {
        cdcStatusTable.insert(resultSet);
      } 
    } else {
      throw new Exception("Internal error: The '" + STATUS_TABLE + "' table is not the latest version.");
    } 
    return 1;
  }
  
  /**
   * Requires an existing status table with an older layout. It returns a handle on the backup copy
   * that keeps that older layout, because create is called on the old version.
   */
  private StatusTableBase backupAndUpgrade(StatusTableBase latestCdcStatusTable) throws Exception {
    if (latestCdcStatusTable == null)
      throw new Exception("Internal error: The '" + STATUS_TABLE + "' table does not exist."); 
    if (latestCdcStatusTable.isLatest())
      throw new Exception("Internal error: The '" + STATUS_TABLE + "' table is already the latest version."); 
    TableCacheUtil.copyTable(this.connection, this.statusTable, this.backupTable);
    return latestCdcStatusTable.create(this.context, this.connection, this.backupTable, this.logger);
  }
}
