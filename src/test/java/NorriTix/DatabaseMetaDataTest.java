package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tables of a Location's scripts and of a JSON document, listed through the built-in SYS_TABLES
 * and SYS_TABLECOLUMNS scripts and the REST provider's operations.
 */
class DatabaseMetaDataTest {
  @Test
  void listsTablesColumnsAndProceduresFromTheProvider(@TempDir File dir) throws Exception {
    Files.write(new File(dir, "events.json").toPath(), "{\"events\": [{\"id\": 1, \"kind\": \"start\"}, {\"id\": 2, \"kind\": \"stop\"}]}".getBytes("UTF-8"));
    try (Connection c = SelectQueryTest.open(dir); Connection json = DriverManager.getConnection("jdbc:rest:URI=" + dir.getPath()
        + "/events.json;DataModel=Relational;JSONPath=$.events;Location=" + dir.getPath())) {
      SQLException ex = assertThrows(SQLException.class, () -> c.getMetaData().getTables(null, null, "%", null));
      assertEquals(LicenseChecker.getLicenseDesc(), ex.getMessage());
      assertEquals("REST|REST|orders|TABLE|;REST|REST|people|TABLE|",
          BehindLicence.rows(BehindLicence.list(c, MetadataListing.tables(null, null, "%", new String[] { "TABLE" }))));
      assertEquals("CData|REST|events|TABLE|",
          BehindLicence.rows(BehindLicence.list(json, MetadataListing.tables(null, "REST", "ev_nt%", null))));
      assertEquals("REST|REST;REST|CData", BehindLicence.rows(BehindLicence.list(json, MetadataListing.schemas(null, null))));

      ResultSet columns = BehindLicence.list(c, MetadataListing.columns(null, null, "people", "%a%"));
      columns.next();
      assertEquals("people|name|12|VARCHAR|2000|1|YES|2", columns.getString("TABLE_NAME") + "|" + columns.getString("COLUMN_NAME") + "|"
          + columns.getInt("DATA_TYPE") + "|" + columns.getString("TYPE_NAME") + "|" + columns.getInt("COLUMN_SIZE") + "|"
          + columns.getInt("NULLABLE") + "|" + columns.getString("IS_NULLABLE") + "|" + columns.getInt("ORDINAL_POSITION"));
      columns.next();
      assertEquals("age|4|10", columns.getString(4) + "|" + columns.getInt(5) + "|" + columns.getInt(7));
      ResultSet keys = BehindLicence.list(json, MetadataListing.columns(null, null, "events", null));
      keys.next();
      assertEquals("_id|12|0|NO", keys.getString(4) + "|" + keys.getInt(5) + "|" + keys.getInt(11) + "|" + keys.getString(18));
      keys.next();
      assertEquals("id|4|1|YES", keys.getString(4) + "|" + keys.getInt(5) + "|" + keys.getInt(11) + "|" + keys.getString(18));

      assertEquals("1|start;2|stop",
          BehindLicence.rows(BehindLicence.query(json, "SELECT id, kind FROM events WHERE id > 0 ORDER BY id")));

      assertEquals("CreateSchema|Creates a schema file for the collection.|2;",
          names(BehindLicence.list(c, MetadataListing.procedures(null, null, "Create%")), 3, 7, 8));
      ResultSet params = BehindLicence.list(c, MetadataListing.procedureColumns(null, null, "CreateSchema", "%Name"));
      assertEquals("TableName|1|0;FileName|1|1;", names(params, 4, 5, 12));
    }
  }

  @Test
  void listsKeysIndexesAndTypesInTheLayoutsOfJdbcMetadataColumns() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + JsonReadTest.PEOPLE
        + ";Format=JSON;DataModel=Relational;JSONPath='$.people;$.people.orders'")) {
      ResultSet keys = BehindLicence.list(c, MetadataListing.primaryKeys(null, null, "people.orders"));
      assertEquals("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME KEY_SEQ PK_NAME", layout(keys));
      assertEquals("people.orders|_id|1|PrimaryKey;", names(keys, 3, 4, 5, 6));
      ResultSet indexes = BehindLicence.list(c, MetadataListing.indexInfo(null, null, "people", true));
      assertEquals(13, indexes.getMetaData().getColumnCount());
      assertEquals("people|false|PrimaryKey|_id|1;", names(indexes, 3, 4, 6, 9, 8));
      // one row a type, by the name getColumns gives it, in the order of the types
      ResultSet types = BehindLicence.list(c, MetadataListing.typeInfo());
      assertEquals("TYPE_NAME DATA_TYPE PRECISION LITERAL_PREFIX LITERAL_SUFFIX CREATE_PARAMS NULLABLE CASE_SENSITIVE SEARCHABLE "
          + "UNSIGNED_ATTRIBUTE FIXED_PREC_SCALE AUTO_INCREMENT LOCAL_TYPE_NAME MINIMUM_SCALE MAXIMUM_SCALE SQL_DATA_TYPE "
          + "SQL_DATETIME_SUB NUM_PREC_RADIX", layout(types));
      assertEquals("BIT|-7|null;TINYINT|-6|null;BIGINT|-5|null;VARBINARY|-3|null;BINARY|-2|null;CHAR|1|length;"
          + "NUMERIC|2|precision,scale;DECIMAL|3|precision,scale;INT|4|null;SMALLINT|5|null;REAL|6|null;REAL|7|null;FLOAT|8|null;"
          + "VARCHAR|12|length;DATE|91|null;TIME|92|null;TIMESTAMP|93|null;UNKNOWN|1111|null;UUID|66647|null;",
          names(types, 1, 2, 6));
    }
  }

  /**
   * The options of the connection that AbstractMetadataCommand reads: without several catalogs or
   * schemas a name not given is the connection's; with SupportsOnlyCatalogOrSchema one of them is
   * never given.
   */
  @Test
  void metadataCommandsResolveCatalogsAndSchemasByTheConnectionsOptions() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + JsonReadTest.PEOPLE)) {
      AbstractMetadataCommand command = new Command(c.unwrap(cdata.jdbc.rest.RESTConnection.class).getEngine());
      command.init();
      assertEquals("CData|x|REST|y", command.resolveCatalog(null) + "|" + command.resolveCatalog("x") + "|"
          + command.resolveSchema(null) + "|" + command.resolveSchema("y"));
      assertEquals("[TABLE, VIEW]", command.allTypes.toString());
    }
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + JsonReadTest.PEOPLE
        + ";SupportsMultipleCatalogs=true;SupportsMultipleSchemas=true;SupportsOnlyCatalogOrSchema=true")) {
      AbstractMetadataCommand command = new Command(c.unwrap(cdata.jdbc.rest.RESTConnection.class).getEngine());
      command.init();
      assertEquals("null|null|null|null", command.resolveCatalog(null) + "|" + command.resolveCatalog("x") + "|"
          + command.resolveSchema(null) + "|" + command.resolveSchema("y"));
    }
  }

  /** A metadata command that keeps nothing: AbstractMetadataCommand's own rules alone. */
  private static final class Command extends AbstractMetadataCommand {
    Command(ProviderConnection connection) {
      super(connection);
    }

    public void reset() {}
    public void addEntries(String catalog, String schema, String table, String type, String filter) {}
    public NamedValues[] getCatalogs() { return null; }
    public NamedValues[] getSchemas(String catalog) { return null; }
    public ItemKey[] getColumns(String catalog, String schema, String table, String[] columnNames) { return null; }
    public ProcedureInfo[] getPrimaryKeys(String catalog, String schema, String table) { return null; }
    public ColumnInfo[] getIndexes(String catalog, String schema, String table) { return null; }
    public ProcedureColumn[] getForeignKeys(String catalog, String schema, String table) { return null; }
    public PrivilegeInfo[] getProcedures(String catalog, String schema, String table) { return null; }
    public void setCatalogs(NamedValues[] data) {}
    public void setSchemas(String catalog, NamedValues[] schemas) {}
    public void setColumns(String catalog, String schema, String table, String[] columnNames, ItemKey[] columns) {}
    public void setPrimaryKeys(String catalog, String schema, String table, ProcedureInfo[] primaryKeys) {}
    public void setIndexes(String catalog, String schema, String table, ColumnInfo[] indexes) {}
    public void setForeignKeys(String catalog, String schema, String table, ProcedureColumn[] foreignKeys) {}
    public void setProcedures(String catalog, String schema, String table, PrivilegeInfo[] procedures) {}
    public void visitStatement(ItemKey query) {}
    public void visitTable(TableRef table, ColumnInfo[] columns) {}
    public Object getProcedureData(String initiator, String catalog, String schema, String wildcard) { return null; }
    public Object getColumnData(String initiator, String catalog, String schema, String wildcard) { return null; }
    public long estimateSize() { return 0; }
  }

  private static String layout(ResultSet rs) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
      sb.append(i > 1 ? " " : "").append(rs.getMetaData().getColumnName(i));
    }
    return sb.toString();
  }

  private static String names(ResultSet rs, int... columns) throws Exception {
    StringBuilder sb = new StringBuilder();
    while (rs.next()) {
      for (int i = 0; i < columns.length; i++) {
        sb.append(i > 0 ? "|" : "").append(rs.getString(columns[i]));
      }
      sb.append(";");
    }
    return sb.toString();
  }
}
