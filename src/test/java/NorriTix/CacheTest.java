package NorriTix;

import static NorriTix.BehindLicence.query;
import static NorriTix.BehindLicence.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cache databases: CACHE statements, AutoCache and Offline queries, from a connection behind
 * the licence check.
 */
class CacheTest {
  @TempDir
  File dir;

  String url(File json, String cache) {
    return "jdbc:rest:URI=" + json + ";Format=JSON;JSONPath=$.people;" + cache;
  }

  File json() throws Exception {
    File json = new File(dir, "people.json");
    Files.copy(new File(JsonReadTest.PEOPLE).toPath(), json.toPath());
    return json;
  }

  @Test
  void cacheStatementIntoSqlite() throws Exception {
    File db = new File(dir, "cache.db");
    try (Connection c = DriverManager.getConnection(url(json(), "CacheProvider=org.sqlite.JDBC;CacheConnection=jdbc:sqlite:" + db))) {
      assertEquals("null|2|null|null", rows(query(c, "CACHE SELECT * FROM people")));
    }
    try (Connection s = DriverManager.getConnection("jdbc:sqlite:" + db)) {
      assertEquals("1|Ada|9.5|1;2|Alan|8.0|0", rows(s.createStatement().executeQuery("SELECT id, name, score, active FROM people ORDER BY id")));
      assertEquals("SELECT * FROM people|CData|REST|S|2", rows(s.createStatement().executeQuery("SELECT Query, Source, Destination, Status, AffectedRows FROM CDATA_SYNC_STATUS")));
    }
  }

  @Test
  void cacheOptions() throws Exception {
    File db = new File(dir, "cache.db");
    String cache = "CacheProvider=org.sqlite.JDBC;CacheConnection=jdbc:sqlite:" + db;
    String read = "SELECT id, name, score FROM p ORDER BY id, name";
    File json = json();
    try (Connection c = DriverManager.getConnection(url(json, cache)); Connection s = DriverManager.getConnection("jdbc:sqlite:" + db)) {
      assertEquals("null|0|null|null", rows(query(c, "CACHE p WITH SCHEMAONLY SELECT id FROM people")));
      query(c, "CACHE p SELECT id, name FROM people");
      query(c, "CACHE p SELECT id, score FROM people WHERE id = 2");
      query(c, "CACHE p WITH KEEPSCHEMA SELECT id, active FROM people WHERE id = 1");
      assertEquals("1|null|null;1|Ada|null;2|null|8.0;2|Alan|null", rows(s.createStatement().executeQuery(read)));
      assertEquals("null|1|null|null", rows(query(c, "CACHE p WITH TRUNCATE SELECT id FROM people WHERE id = 2")));
      assertEquals("2|null|null", rows(s.createStatement().executeQuery(read)));
      String failed = rows(query(c, "CACHE p WITH KEEPSCHEMA SELECT active FROM people"));
      assertEquals("null|0|", failed.substring(0, 7));
      assertEquals("SELECT * FROM p|F", rows(s.createStatement().executeQuery("SELECT Query, Status FROM CDATA_SYNC_STATUS")));
    }
    try (Connection c = DriverManager.getConnection(url(json, cache + ";CacheOptions='DropExisting=true'")); Connection s = DriverManager.getConnection("jdbc:sqlite:" + db)) {
      query(c, "CACHE p SELECT id, name FROM people WHERE id = 1");
      assertEquals("1|Ada", rows(s.createStatement().executeQuery("SELECT * FROM p")));
    }
  }

  /**
   * A status table of the older version (ReplicateStatusTable) is kept as CDATA_SYNC_STATUS_BACKUP
   * and made anew in the latest (ReplicateStatusTable2); a table's row moves into it when the table
   * is read or cached.
   */
  @Test
  void syncStatusVersions() throws Exception {
    File db = new File(dir, "cache.db");
    try (Connection s = DriverManager.getConnection("jdbc:sqlite:" + db)) {
      s.createStatement().execute("CREATE TABLE CDATA_SYNC_STATUS (TableName VARCHAR(250), LastModTime TIMESTAMP, LastRunTime TIMESTAMP, Status VARCHAR(1), Info VARCHAR(4000), AffectedRows INTEGER)");
      s.createStatement().execute("INSERT INTO CDATA_SYNC_STATUS VALUES ('people', datetime('now'), datetime('now'), 'S', NULL, 7), ('p', '2001-01-01 00:00:00', '2001-01-01 00:00:00', 'F', 'old', 0)");
      s.createStatement().execute("CREATE TABLE people (id INTEGER, name VARCHAR(20))");
      s.createStatement().execute("INSERT INTO people VALUES (1, 'Cached')");
    }
    String status = "SELECT Query, Source, Destination, Status, Info, AffectedRows FROM CDATA_SYNC_STATUS ORDER BY Query";
    try (Connection c = DriverManager.getConnection(url(json(), "AutoCache=true;CacheProvider=org.sqlite.JDBC;CacheConnection=jdbc:sqlite:" + db));
        Connection s = DriverManager.getConnection("jdbc:sqlite:" + db)) {
      // the row of people, moved from the old table, is fresh: the cached rows answer
      assertEquals("Cached", rows(query(c, "SELECT name FROM people WHERE id = 1")));
      assertEquals("SELECT * FROM people|CData|REST|S|null|7", rows(s.createStatement().executeQuery(status)));
      assertEquals("p|F;people|S", rows(s.createStatement().executeQuery("SELECT TableName, Status FROM CDATA_SYNC_STATUS_BACKUP ORDER BY TableName")));
      assertEquals("null|2|null|null", rows(query(c, "CACHE p SELECT * FROM people")));
      assertEquals("SELECT * FROM p|CData|REST|S|null|2;SELECT * FROM people|CData|REST|S|null|7", rows(s.createStatement().executeQuery(status)));
    }
  }

  @Test
  void autoCacheOfflineAndTolerance() throws Exception {
    File json = json();
    try (Connection c = DriverManager.getConnection(url(json, "AutoCache=true;CacheProvider=org.sqlite.JDBC"))) {
      Exception ex = org.junit.jupiter.api.Assertions.assertThrows(java.sql.SQLException.class, () -> query(c, "SELECT name FROM people"));
      assertEquals("The Cache Connection property was not set.", ex.getMessage());
    }
    String cache = "AutoCache=true;CacheLocation=" + dir;
    try (Connection c = DriverManager.getConnection(url(json, cache))) {
      assertEquals("Ada|9.5", rows(query(c, "SELECT name, score FROM people WHERE score > 9")));
    }
    Files.writeString(json.toPath(), Files.readString(json.toPath()).replace("Ada", "Grace"));
    try (Connection c = DriverManager.getConnection(url(json, cache))) {
      assertEquals("Ada", rows(query(c, "SELECT name FROM people WHERE id = 1")));
    }
    try (Connection c = DriverManager.getConnection(url(json, cache + ";CacheTolerance=0;QueryCache=60"))) {
      assertEquals("Grace", rows(query(c, "SELECT name FROM people WHERE id = 1")));
    }
    Files.delete(json.toPath());
    try (Connection c = DriverManager.getConnection(url(json, "Offline=true;CacheLocation=" + dir))) {
      assertEquals("Alan|1912-06-23;Grace|1815-12-10", rows(query(c, "SELECT name, born FROM people ORDER BY name")));
    }
  }

  /**
   * On an Offline connection INSERT (VALUES, ? parameters, SELECT) and CREATE TABLE run on the cache
   * (CacheAwareStatement), and SELECT reads the rows back from it.
   */
  @Test
  void cacheDmlOffline() throws Exception {
    String cache = "CacheProvider=org.sqlite.JDBC;CacheConnection=jdbc:sqlite:" + new File(dir, "cache.db");
    File json = json();
    try (Connection c = DriverManager.getConnection(url(json, cache))) {
      query(c, "CACHE SELECT * FROM people");
    }
    Files.delete(json.toPath());
    try (Connection c = DriverManager.getConnection(url(json, cache + ";Offline=true"))) {
      AbstractRowSource insert = new QueryFactory().create(c.unwrap(cdata.jdbc.rest.RESTConnection.class).getEngine(), 1,
          "INSERT INTO people (id, name, score, nick) VALUES (3, 'Grace', 7.5, 'amazing'), (4, ?, NULL, NULL)");
      insert.setParameters(new ParameterList());
      insert.getParameters().add(new Parameter("?", "Edsger", java.sql.Types.OTHER));
      insert.initialize();
      assertEquals(2, insert.buildResult().getRowCount());
      query(c, "CREATE TABLE best (id INT, name VARCHAR(20))");
      query(c, "INSERT INTO best SELECT id, name FROM people WHERE score > 7.9 OR nick IS NOT NULL");
      assertEquals("Grace|7.5|amazing;Edsger|null|null", rows(query(c, "SELECT name, score, nick FROM people WHERE id > 2 ORDER BY id")));
      assertEquals("1|Ada;2|Alan;3|Grace", rows(query(c, "SELECT * FROM best ORDER BY id")));
    }
  }

  /**
   * A one-row INSERT into a cached table binds its ? parameters in column order and writes its
   * text values in the type of the table's metadata (a date read in any format); a parameter it
   * lacks is an error and writes nothing (CacheAwareStatement). CREATE TABLE runs on the cache.
   */
  @Test
  void cacheInsertBindsParameters() throws Exception {
    String cache = "CacheProvider=org.sqlite.JDBC;CacheConnection=jdbc:sqlite:" + new File(dir, "cache.db");
    File json = json();
    try (Connection c = DriverManager.getConnection(url(json, cache))) {
      query(c, "CACHE SELECT id, name, born FROM people");
    }
    try (Connection c = DriverManager.getConnection(url(json, cache + ";Offline=true"))) {
      query(c, "INSERT INTO people (id, name, born) VALUES (?, ?, '06/09/1906')", 3, "Grace");
      query(c, "CREATE TABLE best (id INT, name VARCHAR(20))");
      query(c, "INSERT INTO best (name, id) VALUES (?, 7)", "Edsger");
      Exception ex = org.junit.jupiter.api.Assertions.assertThrows(java.sql.SQLException.class, () -> query(c, "INSERT INTO best (id, name) VALUES (?, ?)", 8));
      assertEquals("Unable to bind the parameter: ?.", ex.getMessage());
      assertEquals("3|Grace|1906-06-09", rows(query(c, "SELECT id, name, born FROM people WHERE id = 3")));
      assertEquals("7|Edsger", rows(query(c, "SELECT * FROM best")));
    }
  }

  /**
   * CACHE BEGIN opens a transaction of the cache, CACHE ... TRANSACTION id writes in it, and CACHE
   * COMMIT keeps what it wrote or CACHE ROLLBACK drops it (CacheStatement).
   */
  @Test
  void cacheTransactions() throws Exception {
    File db = new File(dir, "cache.db");
    try (Connection c = DriverManager.getConnection(url(json(), "CacheProvider=org.sqlite.JDBC;CacheConnection=jdbc:sqlite:" + db))) {
      query(c, "CACHE BEGIN t1");
      assertEquals("null|2|null|null", rows(query(c, "CACHE p TRANSACTION t1 SELECT id, name FROM people")));
      query(c, "CACHE ROLLBACK t1");
      try (Connection s = DriverManager.getConnection("jdbc:sqlite:" + db)) {
        assertEquals("0", rows(s.createStatement().executeQuery("SELECT COUNT(*) FROM sqlite_master WHERE name = 'p'")));
      }
      query(c, "CACHE BEGIN t2");
      query(c, "CACHE p TRANSACTION t2 SELECT id, name FROM people");
      query(c, "CACHE COMMIT t2");
      try (Connection s = DriverManager.getConnection("jdbc:sqlite:" + db)) {
        assertEquals("1|Ada;2|Alan", rows(s.createStatement().executeQuery("SELECT * FROM p ORDER BY id")));
      }
      Exception ex = org.junit.jupiter.api.Assertions.assertThrows(java.sql.SQLException.class, () -> query(c, "CACHE p TRANSACTION t2 SELECT id FROM people"));
      assertEquals("The transaction [t2] does not exist.", ex.getMessage());
    }
  }

  /**
   * CACHE t RENAME TO n renames the cached table (CacheStatement).
   */
  @Test
  void cacheRename() throws Exception {
    File db = new File(dir, "cache.db");
    try (Connection c = DriverManager.getConnection(url(json(), "CacheProvider=org.sqlite.JDBC;CacheConnection=jdbc:sqlite:" + db))) {
      query(c, "CACHE p SELECT id, name FROM people");
      query(c, "CACHE p RENAME TO q");
    }
    try (Connection s = DriverManager.getConnection("jdbc:sqlite:" + db)) {
      assertEquals("q", rows(s.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE name IN ('p', 'q')")));
      assertEquals("1|Ada;2|Alan", rows(s.createStatement().executeQuery("SELECT * FROM q ORDER BY id")));
    }
  }

  /**
   * On Derby, the default cache, CACHE t RENAME TO n renames the table (RENAME TABLE), named in
   * any case, and its CDATA_SYNC_STATUS row follows it.
   */
  @Test
  void cacheRenameOnDerby() throws Exception {
    try (Connection c = DriverManager.getConnection(url(json(), "CacheLocation=" + dir))) {
      query(c, "CACHE herons SELECT id, name FROM people");
      query(c, "CACHE HERONS RENAME TO big_birds");
    }
    try (Connection d = DriverManager.getConnection("jdbc:derby:" + dir + "/cache")) {
      assertEquals("1|Ada;2|Alan", rows(d.createStatement().executeQuery("SELECT * FROM \"big_birds\" ORDER BY \"id\"")));
      assertEquals("SELECT * FROM big_birds", rows(d.createStatement().executeQuery("SELECT Query FROM CDATA_SYNC_STATUS")));
    }
  }

  /**
   * CACHE t GETDELETED query removes from the cached table the rows the query gives as deleted,
   * or with DeletionBehavior=SoftDelete marks them in its _deleted column (CacheStatement).
   */
  @Test
  void cacheGetDeleted() throws Exception {
    File db = new File(dir, "cache.db");
    String cache = "CacheProvider=org.sqlite.JDBC;CacheConnection=jdbc:sqlite:" + db;
    File json = json();
    try (Connection c = DriverManager.getConnection(url(json, cache)); Connection s = DriverManager.getConnection("jdbc:sqlite:" + db)) {
      query(c, "CACHE p SELECT id, name FROM people");
      assertEquals("null|1|null|null", rows(query(c, "CACHE p GETDELETED SELECT id FROM people WHERE id = 2")));
      assertEquals("1|Ada", rows(s.createStatement().executeQuery("SELECT * FROM p")));
    }
    try (Connection c = DriverManager.getConnection(url(json, cache + ";CacheOptions='DeletionBehavior=SoftDelete'")); Connection s = DriverManager.getConnection("jdbc:sqlite:" + db)) {
      query(c, "CACHE soft SELECT id, name FROM people");
      query(c, "CACHE soft GETDELETED SELECT id FROM people WHERE id = 1");
      assertEquals("1|Ada|1;2|Alan|0", rows(s.createStatement().executeQuery("SELECT * FROM soft ORDER BY id")));
    }
  }

  /**
   * On an Offline connection UPSERT writes its rows into the cached table through UpsertStatement,
   * replacing the rows of the same key.
   */
  @Test
  void upsertIntoTheCache() throws Exception {
    String cache = "CacheProvider=org.sqlite.JDBC;CacheConnection=jdbc:sqlite:" + new File(dir, "cache.db");
    try (Connection c = DriverManager.getConnection(url(json(), cache + ";Offline=true"))) {
      query(c, "CREATE TABLE best (id INT PRIMARY KEY, name VARCHAR(20))");
      query(c, "UPSERT INTO best (id, name) VALUES (1, 'Ada'), (2, 'Alan')");
      query(c, "UPSERT INTO best (id, name) VALUES (1, ?)", "Grace");
      assertEquals("1|Grace;2|Alan", rows(query(c, "SELECT id, name FROM best ORDER BY id")));
    }
  }

  /**
   * ALTER TABLE of a table the provider reads is refused (AlterTableOperation); of a table the
   * cache holds it runs on the cache.
   */
  @Test
  void alterTable() throws Exception {
    String cache = "CacheProvider=org.sqlite.JDBC;CacheConnection=jdbc:sqlite:" + new File(dir, "cache.db");
    File json = json();
    try (Connection c = DriverManager.getConnection(url(json, cache))) {
      AbstractRowSource alter = new QueryFactory().create(c.unwrap(cdata.jdbc.rest.RESTConnection.class).getEngine(), 1, "ALTER TABLE people ADD nick VARCHAR(20)");
      Exception ex = org.junit.jupiter.api.Assertions.assertThrows(rssbus.RSBException.class, alter::validateConnection);
      assertEquals("The provider does not allow the \"ALTER\" operation.", ex.getMessage());
      query(c, "CACHE SELECT id, name FROM people");
    }
    try (Connection c = DriverManager.getConnection(url(json, cache + ";Offline=true"))) {
      query(c, "ALTER TABLE people ADD nick VARCHAR(20)");
      query(c, "INSERT INTO people (id, name, nick) VALUES (3, 'Grace', 'amazing')");
      assertEquals("Grace|amazing", rows(query(c, "SELECT name, nick FROM people WHERE nick IS NOT NULL")));
    }
  }

  /**
   * On an Offline Derby cache, ALTER TABLE and CREATE TABLE keep the case of their names, as the
   * tables CACHE makes do, ALTER and UPSERT find a table and its columns named in another case, and
   * UPSERT replaces the row of the same key, of its own rows too.
   */
  @Test
  void alterCreateAndUpsertOnDerby() throws Exception {
    String cache = "CacheLocation=" + dir;
    try (Connection c = DriverManager.getConnection(url(json(), cache))) {
      query(c, "CACHE SELECT id, name FROM people");
    }
    try (Connection c = DriverManager.getConnection(url(new File(dir, "none.json"), cache + ";Offline=true"))) {
      query(c, "ALTER TABLE People ADD nick VARCHAR(20)");
      query(c, "INSERT INTO people (id, name, nick) VALUES (3, 'Grace', 'amazing')");
      assertEquals("Grace|amazing", rows(query(c, "SELECT name, nick FROM people WHERE nick IS NOT NULL")));
      query(c, "CREATE TABLE ringers (id INT PRIMARY KEY, name VARCHAR(40))");
      query(c, "UPSERT INTO ringers (id, name) VALUES (1, 'Ann'), (2, 'Bo'), (1, 'Di')");
      query(c, "UPSERT INTO RINGERS (ID, Name) VALUES (2, 'Cy')");
      assertEquals("1|Di;2|Cy", rows(query(c, "SELECT id, name FROM ringers ORDER BY id")));
    }
  }

  /**
   * On an Offline cache DELETE runs with its ? parameters bound; DELETE and ALTER's DROP COLUMN find
   * a table (one named like its column too) and its columns named in another case; a function in
   * the WHERE runs; a subquery's table and columns (past nested calls and a string with a parenthesis,
   * through an alias, which holds in its own subquery alone), the outer table's column in it and a
   * column qualified by its table are found; the count is the rows deleted.
   */
  @Test
  void deleteWithParametersOffline() throws Exception {
    try (Connection c = DriverManager.getConnection(url(new File(dir, "none.json"), "CacheLocation=" + dir + ";Offline=true"))) {
      query(c, "CREATE TABLE wrens (id INT, Wrens VARCHAR(20))");
      query(c, "INSERT INTO wrens (id, wrens) VALUES (1, 'Ann'), (2, 'Bo'), (3, 'Cy'), (4, 'dee')");
      query(c, "DELETE FROM Wrens WHERE ID = ? OR wrens = ? OR UPPER(wrens) = 'DEE'", 1, "Cy");
      assertEquals("2|Bo", rows(query(c, "SELECT id, wrens FROM wrens")));
      query(c, "CREATE TABLE Gone (wrens VARCHAR(20))");
      query(c, "INSERT INTO gone (wrens) VALUES ('Ed')");
      query(c, "INSERT INTO wrens (id, wrens) VALUES (5, 'Ed'), (6, 'Fay')");
      AbstractRowSource delete = new QueryFactory().create(c.unwrap(cdata.jdbc.rest.RESTConnection.class).getEngine(), 1,
          "DELETE FROM wrens WHERE EXISTS (SELECT wrens FROM GONE WHERE wrens = WRENS.WRENS) OR WRENS.ID = 2");
      delete.initialize();
      assertEquals(2, delete.buildResult().getRowCount());
      query(c, "INSERT INTO gone (wrens) VALUES (' fay')");
      query(c, "INSERT INTO wrens (id, wrens) VALUES (7, 'Gil'), (8, 'Hal')");
      query(c, "DELETE FROM wrens WHERE UPPER(Wrens) IN (SELECT UPPER(TRIM(COALESCE(wrens, '('))) FROM gone)");
      query(c, "DELETE FROM wrens WHERE EXISTS (SELECT 1 FROM gone g WHERE g.WRENS = 'Ed' AND ID > 7)");
      query(c, "INSERT INTO wrens (id, wrens) VALUES (9, 'Ida'), (10, 'Jo'), (11, 'Ed')");
      query(c, "DELETE FROM wrens WHERE ID IN (SELECT 10 FROM gone ID WHERE ID.wrens = 'Ed')");
      query(c, "DELETE FROM wrens WHERE UPPER(wrens) IN (SELECT UPPER(g.WRENS) FROM gone g) OR ID IN (SELECT g.ID + 2 FROM wrens g WHERE g.ID = 7)");
      query(c, "ALTER TABLE wrens DROP COLUMN WRENS");
      assertEquals("7", rows(query(c, "SELECT * FROM wrens")));
    }
  }

  /**
   * CREATE TABLE with a key of three columns (PRIMARY KEY (a, b, c)) makes the key on the cache, by
   * which UPSERT replaces rows.
   */
  @Test
  void createTableWithTableKey() throws Exception {
    try (Connection c = DriverManager.getConnection(url(new File(dir, "none.json"), "CacheLocation=" + dir + ";Offline=true"))) {
      query(c, "CREATE TABLE visits (site VARCHAR(20), visit_day DATE, visit_hour INT, n INT, PRIMARY KEY (site, visit_day, visit_hour))");
      query(c, "UPSERT INTO visits (site, visit_day, visit_hour, n) VALUES ('dune', '2024-05-01', 6, 1), ('dune', '2024-05-01', 7, 1)");
      query(c, "UPSERT INTO visits (site, visit_day, visit_hour, n) VALUES ('dune', '2024-05-01', 6, 2)");
      assertEquals("dune|2024-05-01|6|2;dune|2024-05-01|7|1", rows(query(c, "SELECT * FROM visits ORDER BY visit_hour")));
    }
  }

  /** The MariaDB server .ci/mariadb starts; the test is skipped without it unless CACHE_MARIADB=required. */
  static String mariaDb() {
    String url = "Server=127.0.0.1;Port=" + System.getenv().getOrDefault("CACHE_MARIADB_PORT", "3306") + ";Database=restcache;User=cache;Password=cache";
    try (Connection c = new cdata.jdbc.mariadb.MariaDBDriver().connect(url, new java.util.Properties())) {
      c.createStatement().execute("DROP TABLE IF EXISTS people, herons, plovers, CDATA_SYNC_STATUS");
      return url;
    } catch (Exception ex) {
      assumeTrue("required".equals(System.getenv("CACHE_MARIADB")), "no MariaDB server: " + ex.getMessage());
      throw new AssertionError("no MariaDB server", ex);
    }
  }

  @Test
  void cacheConnectionToMariaDb() throws Exception {
    String cache = "CacheProvider=cdata.jdbc.mariadb.MariaDBDriver;CacheConnection='" + mariaDb() + "'";
    File json = json();
    try (Connection c = DriverManager.getConnection(url(json, cache))) {
      assertEquals("null|2|null|null", rows(query(c, "CACHE SELECT * FROM people")));
      org.junit.jupiter.api.Assertions.assertTrue(c.unwrap(cdata.jdbc.rest.RESTConnection.class).getEngine().getLocalCache() instanceof MariaDBDataAccess);
    }
    Files.delete(json.toPath());
    try (Connection c = DriverManager.getConnection(url(json, cache + ";Offline=true"))) {
      assertEquals("Ada|true|1815-12-10|9.5", rows(query(c, "SELECT name, active, born, score FROM people WHERE score > 9")));
      query(c, "INSERT INTO people (id, name) VALUES (3, 'C:\\a.txt'), (4, 'C:\\b'), (5, 'C:\\c\\d')");
      query(c, "DELETE FROM people WHERE name = 'C:\\a.txt' OR name LIKE 'C:\\b%'");
      query(c, "DELETE FROM people WHERE name LIKE ?", "C:\\c\\%");
    }
    try (Connection m = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + System.getenv().getOrDefault("CACHE_MARIADB_PORT", "3306") + "/restcache", "cache", "cache")) {
      assertEquals("1|Ada|1815-12-10|true;2|Alan|1912-06-23|false", rows(m.createStatement().executeQuery("SELECT id, name, born, active FROM people ORDER BY id")));
    }
  }

  /**
   * On MariaDB, which commits on CREATE TABLE, CACHE ROLLBACK drops the table first made in the
   * transaction, never one that stood at BEGIN, though made anew in it (DROPEXISTING).
   */
  @Test
  void rollbackOfANewTableOnMariaDb() throws Exception {
    String cache = "CacheProvider=cdata.jdbc.mariadb.MariaDBDriver;CacheConnection='" + mariaDb() + "'";
    try (Connection c = DriverManager.getConnection(url(json(), cache))) {
      query(c, "CACHE plovers SELECT id, name FROM people");
      query(c, "CACHE BEGIN t1");
      query(c, "CACHE herons TRANSACTION t1 SELECT id, name FROM people");
      query(c, "CACHE plovers WITH DROPEXISTING TRANSACTION t1 SELECT id FROM people");
      query(c, "CACHE ROLLBACK t1");
    }
    try (Connection m = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + System.getenv().getOrDefault("CACHE_MARIADB_PORT", "3306") + "/restcache", "cache", "cache")) {
      assertEquals("plovers", rows(m.createStatement().executeQuery("SHOW TABLES WHERE Tables_in_restcache IN ('herons', 'plovers', 'plovers_aside')")));
      assertEquals("1|Ada;2|Alan", rows(m.createStatement().executeQuery("SELECT id, name FROM plovers ORDER BY id")));
    }
  }

  @Test
  void queryCache() throws Exception {
    File json = json();
    File location = new File(dir, "queries.db");
    try (Connection c = DriverManager.getConnection(url(json, "QueryCache=60;QueryCacheLocation=" + location))) {
      assertEquals("Ada", rows(query(c, "SELECT name FROM people WHERE id = ?", 1)));
      Files.writeString(json.toPath(), Files.readString(json.toPath()).replace("Ada", "Grace"));
      assertEquals("Ada", rows(query(c, "SELECT name FROM people WHERE id = ?", 1)));
      assertEquals("Alan", rows(query(c, "SELECT name FROM people WHERE id = ?", 2)));
    }
    try (Connection s = DriverManager.getConnection("jdbc:sqlite:" + location)) {
      assertEquals("2", rows(s.createStatement().executeQuery("SELECT COUNT(*) FROM sqlite_master WHERE name LIKE 'QUERY_%'")));
    }
    try (Connection c = DriverManager.getConnection(url(json, "QueryCache=0"))) {
      assertEquals("Grace", rows(query(c, "SELECT name FROM people WHERE id = 1")));
    }
    try (Connection c = DriverManager.getConnection(url(json, "QueryCache=soon"))) {
      Exception ex = org.junit.jupiter.api.Assertions.assertThrows(rssbus.RSBException.class, () -> query(c, "SELECT name FROM people"));
      assertEquals("The QueryCache property requires a numeric value.", ex.getMessage());
    }
  }
}
