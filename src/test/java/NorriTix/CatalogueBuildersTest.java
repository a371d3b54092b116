package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * The rules of the daemon's catalogue builders: the schema, table and procedure filters that
 * narrow their listings, and which columns make index rows.
 */
class CatalogueBuildersTest {
  private static HandlerRegistry registry(DbConnection provider) {
    HandlerRegistry registry = new HandlerRegistry();
    registry.register("REST", null);
    registry.find("REST").provider = provider;
    return registry;
  }

  private static String rows(MetadataQuery query, String... columns) throws Exception {
    ExecutionOptions rs = query.execute();
    StringBuilder sb = new StringBuilder();
    while (rs.next()) {
      for (int i = 0; i < columns.length; i++) {
        sb.append(i > 0 ? "|" : "").append(rs.getObject(i));
      }
      sb.append(";");
    }
    return sb.toString();
  }

  private static ColumnFilter[] columns(String... names) {
    return InformationSchema.columns(names);
  }

  private static KeyMaterial statement(String sql) {
    return (KeyMaterial) SqlCommand.parse(sql).getStatement();
  }

  /**
   * Equalities joined by AND on the schema, table and procedure columns narrow the listing; under
   * OR they do not.
   */
  @Test
  void theStatementsEqualitiesNarrowTheListing() throws Exception {
    try (Connection conn = DriverManager.getConnection("jdbc:rest:URI=" + JsonReadTest.PEOPLE + ";JSONPath=$.people;DataModel=Relational")) {
      ProviderConnection engine = ((cdata.jdbc.rest.RESTConnection) conn).getEngine();
      HandlerRegistry registry = registry(new QueryConnector(engine, engine.getProviderName()));
      String[] names = { "TABLE_SCHEMA", "TABLE_NAME", "CONSTRAINT_TYPE" };
      String from = "SELECT * FROM information_schema.TABLE_CONSTRAINTS WHERE ";
      assertEquals("REST|people|PRIMARY KEY;", rows(new PrimaryKeyMetadata(statement(from + "TABLE_SCHEMA = 'rest' AND TABLE_NAME = 'people'"),
          registry, columns(names)), names));
      assertEquals("", rows(new PrimaryKeyMetadata(statement(from + "TABLE_SCHEMA = 'nowhere' AND 1 = 1"), registry, columns(names)), names));
      assertEquals("", rows(new PrimaryKeyMetadata(statement(from + "TABLE_NAME = 'nosuch'"), registry, columns(names)), names));
      assertEquals("REST|people|PRIMARY KEY;", rows(new PrimaryKeyMetadata(statement(from + "TABLE_SCHEMA = 'nowhere' OR 1 = 1"),
          registry, columns(names)), names));

      names = new String[] { "SPECIFIC_NAME", "PARAMETER_MODE", "CHARACTER_OCTET_LENGTH", "NUMERIC_PRECISION" };
      ProcedureColumnsQuery parameters = new ProcedureColumnsQuery(statement(
          "SELECT * FROM information_schema.PARAMETERS WHERE SPECIFIC_NAME = 'RefreshOAuthAccessToken'"), registry, columns(names));
      assertEquals("RefreshOAuthAccessToken|IN|6000|null;" + "RefreshOAuthAccessToken|null|6000|null;".repeat(4), rows(parameters, names));
    }
  }

  /**
   * A key column is part of PRIMARY; a column whose source name is a qualified name other than
   * its own makes a row of the index that name ends in; a column whose source name is its own
   * name makes none.
   */
  @Test
  void indexRowsComeFromKeysAndFromSourceNamesNamingAnIndex() throws Exception {
    ColumnInfo[] cols = {
        column(0, "_id", "_id", true), column(1, "city", "city", false), column(2, "title", "REST.people.ix_title", false) };
    DbConnection provider = new QueryConnector(null, "REST") {
      @Override
      public ColumnInfo[] getColumns(String catalog, String schema, String table) {
        return cols;
      }
    };
    String[] names = { "TABLE_NAME", "COLUMN_NAME", "INDEX_NAME", "SEQ_IN_INDEX" };
    IndexInfoQuery index = new IndexInfoQuery(statement("SELECT * FROM information_schema.STATISTICS WHERE TABLE_NAME = 'people'"),
        registry(provider), columns(names));
    assertEquals("people|_id|PRIMARY|0;people|title|title_ix_title|1;", rows(index, names));
  }

  private static ColumnInfo column(int ordinal, String name, String sourceName, boolean key) {
    return new ColumnInfo(ordinal, "", "", "people", name, name, "string", Types.VARCHAR, 100, 0, 0, 1, false, true, false, key, false,
        false, true, null, sourceName, null);
  }

  /**
   * mysql.user strips one known scheme prefix from the stored password and gives Y only for the
   * privileges held (ALL holds every one); mysql.db lists the users granted on each database.
   */
  @Test
  void storedPasswordsAndPrivilegesOfTheUserRows() throws Exception {
    DaemonUsers users = new DaemonUsers("admin", "", "REST");
    users.registerEntry(new UserAccount("aes", "aes256pk:SHA1SHA1:x"));
    users.registerEntry(new UserAccount("plain", "abc"));
    users.setEntryValue("plain", MySqlPrivilege.Select_priv);
    users.setTableValue("REST", "plain", MySqlPrivilege.Insert_priv);
    users.setTableValue("nowhere", "plain", MySqlPrivilege.Insert_priv);
    String[] names = { "User", "authentication_string", "Select_priv", "Insert_priv" };
    assertEquals("admin||Y|Y;aes|SHA1SHA1:x|N|N;plain|abc|Y|N;", rows(new UserGrantsBuilder(null, users, columns(names)), names));
    String[] db = { "User", "Db", "Select_priv", "Insert_priv" };
    assertEquals("admin|REST|Y|Y;plain|REST|N|Y;", rows(new UserPrivilegesTable(null, users, columns(db)), db));
  }
}
