package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StoredProcedureTest {
  static Connection open(File dir) throws Exception {
    Files.write(new File(dir, "Greet.rsb").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">"
        + "<api:info title=\"Greet\" desc=\"Greets.\"><input name=\"Who\" required=\"true\"/><input name=\"Times\" xs:type=\"int\" default=\"2\"/>"
        + "<output name=\"Greeting\"/><output name=\"N\" xs:type=\"int\"/></api:info>"
        + "<api:set attr=\"out.Greeting\" value=\"Hello [_input.Who]\"/><api:set attr=\"out.N\" value=\"[_input.Times]\"/>"
        + "<api:push item=\"out\"/></api:script>").getBytes(StandardCharsets.UTF_8));
    Files.write(new File(dir, "Ping.rsb").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"Ping\">"
        + "<output name=\"Result\"/></api:info><api:set attr=\"out.Result\" value=\"pong\"/><api:push item=\"out\"/></api:script>")
        .getBytes(StandardCharsets.UTF_8));
    Files.write(new File(dir, "people.json").toPath(), "{\"people\": [{\"id\": 1, \"name\": \"Ada\"}]}".getBytes(StandardCharsets.UTF_8));
    return DriverManager.getConnection("jdbc:rest:Location=" + dir.getPath() + ";URI=" + dir.getPath() + "/people.json;JSONPath=$.people");
  }

  @Test
  void runsProcedureScriptsByExecCallAndExecSp(@TempDir File dir) throws Exception {
    try (Connection c = open(dir)) {
      SQLException ex = assertThrows(SQLException.class, () -> c.createStatement().execute("EXEC Greet @Who = 'Ada'"));
      assertEquals(LicenseChecker.getLicenseDesc(), ex.getMessage());
      assertEquals("Hello Ada|2", BehindLicence.rows(BehindLicence.query(c, "EXEC Greet @Who = 'Ada'")));
      assertEquals("Hello Bo|3", BehindLicence.rows(BehindLicence.query(c, "CALL Greet(Who = ?, Times = ?)", "Bo", 3)));
      assertEquals("pong", BehindLicence.rows(BehindLicence.query(c, "SELECT Result FROM ExecSp('Ping')")));
      ex = assertThrows(SQLException.class, () -> BehindLicence.query(c, "EXEC Greet @Times = 1"));
      assertEquals("The input [Who] of the procedure [Greet] is required.", ex.getMessage());
      ex = assertThrows(SQLException.class, () -> BehindLicence.query(c, "EXEC Greet @Whom = 'x'"));
      assertEquals("The column [Whom] does not exist.", ex.getMessage());
      ex = assertThrows(SQLException.class, () -> BehindLicence.query(c, "SELECT * FROM ExecSp('Nope')"));
      assertEquals("The procedure [Nope] does not exist.", ex.getMessage());
      File out = new File(dir, "out");
      out.mkdir();
      assertEquals("Success", BehindLicence.rows(BehindLicence.query(c, "EXEC CreateSchema @TableName = 'people', @FileLocation = ?", out.getPath())));
      assertTrue(new File(out, "people.rsd").isFile());

      ParameterMetaData pm = c.prepareStatement("EXEC Greet @Who = ?").getParameterMetaData();
      assertEquals(2, pm.getParameterCount());
      AbstractParameterMetaData named = (AbstractParameterMetaData) pm;
      assertEquals("Who|12|0|Times|4|1", named.getParameterName(1) + "|" + pm.getParameterType(1) + "|" + pm.isNullable(1) + "|"
          + named.getParameterName(2) + "|" + pm.getParameterType(2) + "|" + pm.isNullable(2));
      assertEquals(ParameterMetaData.parameterModeIn, pm.getParameterMode(1));
      ex = assertThrows(SQLException.class, () -> pm.getParameterType(3));
      assertEquals("Index [3] in the parameter metadata is out of range.", ex.getMessage());
      assertEquals(Types.VARCHAR, c.prepareStatement("SELECT * FROM t WHERE a = ? AND b = ?").getParameterMetaData().getParameterType(2));
    }
  }
}
