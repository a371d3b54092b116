package NorriTix;

import static NorriTix.BehindLicence.query;
import static NorriTix.BehindLicence.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The metadata cache (CacheMetadata): tables, columns, procedures and their parameters kept in
 * the cache database cache.db in CacheLocation, and SYS_CLEARMETADATACACHE, from a driver
 * connection behind the licence check.
 */
class MetadataCacheTest {
  static void script(File dir, String table, String attrs) throws Exception {
    Files.write(new File(dir, table + ".rsd").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"x\">"
        + "<api:info title=\"" + table + "\">" + attrs + "</api:info></api:script>").getBytes(StandardCharsets.UTF_8));
  }

  /** The cache tables of cache.db, each with its number of rows. */
  static String cacheTables(File cache) throws Exception {
    StringBuilder sb = new StringBuilder();
    try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(cache, "cache.db"))) {
      ResultSet names = db.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name");
      while (names.next()) {
        ResultSet count = db.createStatement().executeQuery("SELECT COUNT(*) FROM [" + names.getString(1) + "]");
        count.next();
        sb.append(sb.length() > 0 ? " " : "").append(names.getString(1)).append(':').append(count.getInt(1));
      }
    }
    return sb.toString();
  }

  @Test
  void listsFromTheCacheUntilTheTablesCacheIsCleared(@TempDir File dir) throws Exception {
    String json = "jdbc:rest:URI=" + JsonReadTest.PEOPLE + ";Format=JSON;DataModel=Relational;JSONPath='$.people;$.people.orders'";
    try (Connection plain = DriverManager.getConnection(json);
        Connection c = DriverManager.getConnection(json + ";CacheMetadata=true;CacheLocation=" + new File(dir, "cache"))) {
      String columns = "SELECT ColumnName, DataTypeName, IsKey, IsNullable, Ordinal FROM sys_tablecolumns WHERE TableName = 'people.orders'";
      for (int i = 0; i < 2; i++) {
        // the first time from the document, then from the cache, as they are without it
        assertEquals(rows(query(plain, "SELECT * FROM sys_tables")), rows(query(c, "SELECT * FROM sys_tables")));
        assertEquals(rows(query(plain, columns)), rows(query(c, columns)));
        assertEquals("Ada|2|92.5;Alan|1|40.0", rows(query(c,
            "SELECT p.name, COUNT(*), SUM(o.total) FROM people p JOIN [people.orders] o ON o.people_id = p._id GROUP BY p.name ORDER BY p.name")));
      }
      assertEquals("sys_tablecolumns:13 sys_tables:2", cacheTables(new File(dir, "cache")));
    }

    try (Connection c = DriverManager.getConnection("jdbc:rest:Location=" + dir + ";CacheMetadata=true;CacheLocation=" + new File(dir, "cache2"))) {
      script(dir, "staff", "<attr name=\"id\" xs:type=\"int\" key=\"true\"/>");
      assertEquals("staff", rows(query(c, "SELECT TableName FROM sys_tables")));
      script(dir, "teams", "<attr name=\"name\"/>");
      assertEquals("staff", rows(query(c, "SELECT TableName FROM sys_tables")));
      query(c, "EXEC SYS_CLEARMETADATACACHE CacheType='Tables'");
      assertEquals("staff;teams", rows(query(c, "SELECT TableName FROM sys_tables")));
    }
  }

  @Test
  void eachCacheTypeClearsItsCacheTables(@TempDir File dir) throws Exception {
    script(dir, "staff", "<attr name=\"id\" xs:type=\"int\" key=\"true\"/><attr name=\"name\"/>");
    script(dir, "teams", "<attr name=\"name\"/>");
    File cache = new File(dir, "cache");
    try (Connection c = DriverManager.getConnection("jdbc:rest:Location=" + dir + ";CacheMetadata=true;CacheLocation=" + cache)) {
      String params = "SELECT ParameterName FROM sys_procedureparameters WHERE ProcedureName = 'CreateSchema' AND IsRequired = true";
      assertEquals("TableName", rows(query(c, params)));
      query(c, "SELECT * FROM sys_tablecolumns");
      assertEquals("sys_spparams:48 sys_sps:4 sys_tablecolumns:3 sys_tables:2", cacheTables(cache));
      // a Name clears the rows of that table or procedure only
      query(c, "EXEC SYS_CLEARMETADATACACHE CacheType='TableColumns', Name='staff'");
      query(c, "EXEC SYS_CLEARMETADATACACHE CacheType='ProcedureParameters', Name='CreateSchema'");
      assertEquals("sys_spparams:38 sys_sps:4 sys_tablecolumns:1 sys_tables:2", cacheTables(cache));
      // the cache keeps no views
      query(c, "EXEC SYS_CLEARMETADATACACHE CacheType='Views'");
      query(c, "EXEC SYS_CLEARMETADATACACHE CacheType='Procedures'");
      assertEquals("sys_spparams:38 sys_tablecolumns:1 sys_tables:2", cacheTables(cache));
      query(c, "EXEC SYS_CLEARMETADATACACHE CacheType='TableColumns'");
      query(c, "EXEC SYS_CLEARMETADATACACHE CacheType='ProcedureParameters'");
      assertEquals("sys_tables:2", cacheTables(cache));
      // read again on the next request, and cleared all at once
      assertEquals("TableName", rows(query(c, params)));
      assertEquals("staff|id|true;staff|name|false", rows(query(c, "SELECT TableName, ColumnName, IsKey FROM sys_tablecolumns WHERE TableName = 'staff'")));
      assertEquals("sys_spparams:48 sys_sps:4 sys_tablecolumns:2 sys_tables:2", cacheTables(cache));
      query(c, "EXEC SYS_CLEARMETADATACACHE CacheType='All'");
      assertEquals("", cacheTables(cache));
    }
  }

  @Test
  void queryFullMetadataCachesTheColumnsOfAllTablesAtOnce(@TempDir File dir) throws Exception {
    script(dir, "staff", "<attr name=\"id\" xs:type=\"int\" key=\"true\"/><attr name=\"name\"/>");
    script(dir, "teams", "<attr name=\"name\"/>");
    File cache = new File(dir, "cache");
    try (Connection c = DriverManager.getConnection("jdbc:rest:Location=" + dir + ";CacheMetadata=true;QueryFullMetadata=Columns;CacheLocation=" + cache)) {
      assertEquals("teams|name", rows(query(c, "SELECT TableName, ColumnName FROM sys_tablecolumns WHERE TableName = 'teams'")));
      assertEquals("sys_tablecolumns:3 sys_tables:2", cacheTables(cache));
    }
  }
}
