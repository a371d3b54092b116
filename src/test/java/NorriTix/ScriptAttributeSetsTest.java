package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBException;

/** The attribute sets every script can read: _rsb, _session, _settings, and _query when a query runs. */
class ScriptAttributeSetsTest {
  @Test
  void rsbGivesTheRunningScriptAndNoWebUser() throws Exception {
    AttributeSet r = ScriptRunTest.run("<rsb:script><rsb:set attr=\"r.script\" value=\"[_rsb.script]\"/>"
        + "<rsb:set attr=\"r.user\" value=\"[_rsb.authuser]\"/><rsb:push item=\"r\"/></rsb:script>").get(0);
    String path = new File("test.rsb").getAbsolutePath();
    assertEquals(path + "|", r.getAttr("script") + "|" + r.getAttr("user"));
    assertEquals("script=" + path, ScriptRunTest.values(ScriptRunTest.run("<rsb:script><rsb:enum item=\"_rsb\"><rsb:set attr=\"r.n\" value=\"[_attr]=[_value]\"/>"
        + "<rsb:push item=\"r\"/></rsb:enum></rsb:script>"), "n"));
    RSBException ex = assertThrows(RSBException.class, () -> ScriptRunTest.run("<rsb:script><rsb:set attr=\"_rsb.script\" value=\"x\"/></rsb:script>"));
    assertTrue(ex.getMessage().contains("The attribute script cannot be set."), ex.getMessage());
  }

  @Test
  void sessionNeedsTheHttpSessionADriverHasNot() throws Exception {
    String script = "<rsb:script><rsb:try><rsb:set attr=\"r.v\" value=\"[_session.cart]\"/>"
        + "<rsb:catch code=\"*\"><rsb:set attr=\"r.v\" value=\"[_message]\"/></rsb:catch></rsb:try><rsb:push item=\"r\"/></rsb:script>";
    assertTrue(ScriptRunTest.run(script).get(0).getAttr("v").contains("An http session is not associated with the current request."));
  }

  @Test
  void settingsAreReadFromTheServersSettingsScript(@TempDir File dir) throws Exception {
    File settings = new File(dir, "settings.rsb");
    Files.write(settings.toPath(), ("<rsb:script><rsb:set attr=\"s.settings:theme\" value=\"dark\"/>"
        + "<rsb:set attr=\"s.settings:asked\" value=\"[_input.action]\"/><rsb:push item=\"s\"/></rsb:script>").getBytes("UTF-8"));
    String script = "<rsb:script><rsb:set attr=\"r.theme\" value=\"[_settings.theme]\"/>"
        + "<rsb:set attr=\"r.asked\" value=\"[_settings.asked]\"/><rsb:push item=\"r\"/></rsb:script>";
    ServerConfig.settingsResource = settings.getPath();
    try {
      AttributeSet r = ScriptRunTest.run(script).get(0);
      assertEquals("dark", r.getAttr("theme"));
      assertTrue(r.getAttr("asked").startsWith("GET"), r.getAttr("asked"));
    } finally {
      ServerConfig.settingsResource = null;
    }
  }

  @Test
  void queryShowsTheStatementATableScriptRunsFor(@TempDir File dir) throws Exception {
    Files.write(new File(dir, "t.rsd").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"t\">"
        + "<attr name=\"tbl\" xs:type=\"string\"/><attr name=\"schema\" xs:type=\"string\"/></api:info><api:script method=\"GET\">"
        + "<api:set attr=\"r.tbl\" value=\"[_query.table]\"/><api:set attr=\"r.schema\" value=\"[_query.isschemaonly]\"/>"
        + "<api:push item=\"r\"/></api:script></api:script>").getBytes("UTF-8"));
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:rest:Location=" + dir.getPath())) {
      assertEquals("t|False", BehindLicence.rows(BehindLicence.query(c, "SELECT tbl, schema FROM t")));
    }
  }

  @Test
  void resolvedCriteriaWritesTheParametersAsTheirValues(@TempDir File dir) throws Exception {
    Files.write(new File(dir, "t.rsd").toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:info title=\"t\">"
        + "<attr name=\"c\" xs:type=\"string\"/><attr name=\"r\" xs:type=\"string\"/><attr name=\"n\" xs:type=\"int\"/></api:info><api:script method=\"GET\">"
        + "<api:set attr=\"r.c\" value=\"[_query.criteria]\"/><api:set attr=\"r.r\" value=\"[_query.resolvedcriteria]\"/><api:set attr=\"r.n\" value=\"5\"/>"
        + "<api:push item=\"r\"/></api:script></api:script>").getBytes("UTF-8"));
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:rest:Location=" + dir.getPath())) {
      assertEquals("n = ? AND c <> ?|n = 5 AND c <> 'it''s'", BehindLicence.rows(BehindLicence.query(c, "SELECT c, r FROM t WHERE n = ? AND c <> ?", 5, "it's")));
    }
  }

  /** Runs the script with the query parsed from the SQL as the one it runs for; gives v of the item pushed. */
  static String runFor(String sql, String value) throws Exception {
    RsbScriptBuilder builder = new RsbScriptBuilder(null);
    builder.parse("q.rsb", "q.rsb", "<rsb:script><rsb:set attr=\"r.v\" value=\"" + value + "\"/><rsb:push item=\"r\"/></rsb:script>", null, null);
    java.util.List<AttributeSet> items = new java.util.ArrayList<AttributeSet>();
    ConnectionContext ctx = new ConnectionContext((c, item) -> items.add(item));
    ctx.setObject("query", QueryRequest.parse(sql));
    builder.execute(ctx);
    return items.get(0).getAttr("v");
  }

  @Test
  void queryFormatsEachPartOfTheStatement() throws Exception {
    assertEquals("a, b AS x/t INNER JOIN u ON t.id = u.id/True/u/a = 1 AND b > ?/a = 1 AND b > ?/a/b DESC/5/2/", runFor("SELECT a, b AS x FROM t JOIN u ON t.id = u.id WHERE a = 1 AND b > ? GROUP BY a ORDER BY b DESC LIMIT 5 OFFSET 2",
        "[_query.selectcolumns]/[_query.table]/[_query.isjoin]/[_query.jointable]/[_query.criteria]/[_query.resolvedcriteria]/[_query.groupby]/[_query.orderby]/[_query.limit]/[_query.offset]/[_query.insertselect]"));
    assertEquals("INSERT INTO t (a, b) SELECT c, d FROM u/c, d/INSERT INTO t (a, b) SELECT c, d FROM u", runFor("INSERT INTO t (a, b) SELECT c, d FROM u", "[_query.insertselect]/[_query.temptablecolumns]/[_query.query]"));
    assertEquals("/a//", runFor("UPDATE t SET a = NULL WHERE b = 1", "[_query.updateselect]/[_query.nullupdates]/[_query.orderby]/[_query.nosuch]"));
  }
}
