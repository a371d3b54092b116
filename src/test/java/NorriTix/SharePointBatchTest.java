package NorriTix;

import static NorriTix.BehindLicence.query;
import static NorriTix.BehindLicence.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cdata.jdbc.rest.RESTConnection;
import rssbus.RSBException;

/**
 * The SharePoint list statements (spsInsert, spsDelete) run as a batch from the rows of a
 * connection's temporary table against the drive stand-in's Lists web service.
 */
class SharePointBatchTest {
  @TempDir
  File dir;
  DriveServices services;
  File list;
  String url;

  @BeforeEach
  void start() throws Exception {
    services = new DriveServices(dir);
    list = new File(services.root, "contoso.sharepoint.com/sites/team/Lists/Tasks");
    list.mkdirs();
    File schemas = new File(dir, "schemas");
    schemas.mkdirs();
    Files.write(new File(schemas, "MyTasks.rsd").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:set attr=\"internaltablename\" value=\"Tasks\"/><api:info title=\"MyTasks\">"
        + "<attr name=\"ID\" xs:type=\"int\" key=\"true\" readonly=\"true\" internalcolumnname=\"ID\"/>"
        + "<attr name=\"Title\" xs:type=\"string\" internalcolumnname=\"Title\"/>"
        + "<attr name=\"Due\" xs:type=\"datetime\" internalcolumnname=\"DueDate\"/></api:info></api:script>").getBytes());
    url = "jdbc:rest:Location=" + schemas + ";URL=" + services.drive.base() + "contoso.sharepoint.com/sites/team;UseDisplayNames=true;SharePointEdition=SharePoint OnPremise;AuthScheme=NONE;AccessToken=Bearer " + services.token;
  }

  @AfterEach
  void stop() {
    services.stop();
  }

  /** Runs the statement through the operation, as a table's script calls it, on the connection. */
  List<AttributeSet> run(Connection c, String op, String sql) throws Exception {
    RsbScriptBuilder builder = new RsbScriptBuilder(null);
    builder.parse("test.rsb", "test.rsb", "<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:call op=\"" + op + "\"><api:push/></api:call></api:script>", null, null);
    List<AttributeSet> items = new ArrayList<AttributeSet>();
    ConnectionContext ctx = new ConnectionContext((x, item) -> items.add(item));
    ctx.setObject("connection", c.unwrap(RESTConnection.class).getEngine().getProperties());
    ctx.setObject("query", QueryRequest.parse(sql));
    builder.execute(ctx);
    return items;
  }

  /** The list's items as the stand-in keeps them: ID, Title and DueDate of each. */
  String items() throws Exception {
    StringBuilder sb = new StringBuilder();
    for (int id = 1; new File(list, id + ".properties").isFile() || new File(list, ".deleted/" + id).isFile(); id++) {
      if (new File(list, id + ".properties").isFile()) {
        java.util.Properties p = new java.util.Properties();
        try (java.io.InputStream in = new java.io.FileInputStream(new File(list, id + ".properties"))) {
          p.load(in);
        }
        sb.append(sb.length() > 0 ? ";" : "").append(p.getProperty("ows_ID") + "|" + p.getProperty("ows_Title") + "|" + p.getProperty("ows_DueDate"));
      }
    }
    return sb.toString();
  }

  @Test
  void insertsTheRowsOfATemporaryTableInOneBatch() throws Exception {
    try (Connection c = DriverManager.getConnection(url)) {
      query(c, "INSERT INTO [MyTasks#TEMP] (Title, Due) VALUES ('Plan', '2026-12-24'), ('Ship', NULL)");
      run(c, "spsInsert", "INSERT INTO MyTasks SELECT * FROM [MyTasks#TEMP]");
      assertEquals("1|Plan|2026-12-24T00:00:00Z;2|Ship|", items());
      assertEquals("1|true|0x00000000|1;2|true|0x00000000|1", rows(query(c, "SELECT Id, Success, ErrorStatusCode, AffectedRows FROM LastResultInfo")));
      run(c, "spsDelete", "DELETE FROM MyTasks WHERE ID = 2");
      run(c, "spsUpdate", "UPDATE MyTasks SET Title = 'Plan B' WHERE ID = 1");
      run(c, "spsInsert", "INSERT INTO MyTasks (Title) VALUES ('Solo')");
      assertEquals("1|Plan B|2026-12-24T00:00:00Z;3|Solo|null", items());
      query(c, "INSERT INTO [MyTasks#TEMP] (Owner) VALUES ('Ada')");
      RSBException ex = assertThrows(RSBException.class, () -> run(c, "spsInsert", "INSERT INTO MyTasks SELECT * FROM [MyTasks#TEMP]"));
      assertEquals("The 'owner' column is not found in table.", ex.getMessage());
    }
  }
}
