package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBException;

class ODataOperationTest {
  private static final String CALL = "<api:script><api:push op=\"NorriTix.ODataOperation\"/></api:script>";

  /** A table script: its info's columns (the first a key) and the items it pushes. */
  private static String table(File dir, String name, String columns, String body) throws Exception {
    File file = new File(dir, name + ".rsd");
    StringBuilder info = new StringBuilder();
    for (String column : columns.split(",")) {
      info.append("<attr name=\"").append(column.split(":")[0]).append("\" xs:type=\"").append(column.split(":")[1])
          .append(info.indexOf("key") < 0 ? "\" key=\"true\"/>" : "\"/>");
    }
    Files.write(file.toPath(), ("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
        + "<api:info title=\"" + name + "\">" + info + "</api:info>" + body + "</api:script>").getBytes("UTF-8"));
    return file.getPath();
  }

  /** A script context for the method, writing to a buffer. */
  private static ConnectionContext context(String method) {
    ConnectionContext ctx = new ConnectionContext(null);
    ctx.setMethod(method);
    ctx.output = new ByteArrayOutputStream();
    return ctx;
  }

  /** Runs the script calling the operation for the path, ds:operation#/ds:name# naming the tables (path, name, ...). */
  private static List<AttributeSet> run(ConnectionContext ctx, String path, String... tables) throws Exception {
    List<AttributeSet> items = new ArrayList<AttributeSet>();
    ctx.setParent((c, item) -> items.add(item));
    AttributeSet input = ctx.getItem("_input");
    input.setAttr("odata:path", path);
    for (int i = 0; i < tables.length; i += 2) {
      input.addAttr("ds:operation", tables[i]);
      input.addAttr("ds:name", tables[i + 1]);
    }
    RsbScriptBuilder builder = new RsbScriptBuilder(null);
    builder.parse("odata.rsb", "odata.rsb", CALL, null, null);
    builder.execute(ctx);
    return items;
  }

  @Test
  void servesTheServiceDocumentAndTheMetadataOfTheScripts(@TempDir File dir) throws Exception {
    String people = table(dir, "people", "Id:int,Name:string", "");
    String cities = table(dir, "cities", "Code:string", "");
    ConnectionContext ctx = context("GET");
    List<AttributeSet> service = run(ctx, "/", people, "people", cities, "cities");
    assertEquals("cities,people", ScriptRunTest.values(service, "odata:name"));
    assertEquals("cities,people", ScriptRunTest.values(service, "odata:url"));
    assertEquals("EntitySet,EntitySet", ScriptRunTest.values(service, "odata:kind"));
    assertEquals("dsdefault_json", ctx.getState().template);

    ctx = context("GET");
    List<AttributeSet> metadata = run(ctx, "$metadata", people, "people", cities, "cities");
    assertEquals("cities,people", ScriptRunTest.values(metadata, "odata:table"));
    AttributeSet p = metadata.get(1);
    assertEquals("[Id, Name]", p.getValues("odata:cname", false).toString());
    assertEquals("[int, string]", p.getValues("odata:cdatatype", false).toString());
    assertEquals("[true, false]", p.getValues("odata:iskey", false).toString());
    assertEquals("RSSBusDB", p.getAttr("odata:container"));
    assertEquals("dsmetadata", ctx.getState().template);
  }

  @Test
  void getsATablesRowsAndItsCount(@TempDir File dir) throws Exception {
    String people = table(dir, "people", "Id:int,Name:string",
        "<api:set attr=\"r.Id\" value=\"1\"/><api:set attr=\"r.Name\" value=\"Ada\"/><api:push item=\"r\"/>"
        + "<api:set attr=\"r.Id\" value=\"2\"/><api:set attr=\"r.Name\" value=\"[_input.odata:path]\"/><api:push item=\"r\"/>");
    ConnectionContext ctx = context("GET");
    List<AttributeSet> rows = run(ctx, "people", people, "people");
    assertEquals("Ada,people", ScriptRunTest.values(rows, "Name"));
    assertEquals("1,2", ScriptRunTest.values(rows, "Id"));
    assertEquals("odata_json", ctx.getState().template);
    assertEquals("people", ctx.getAttributes().getAttr("odata:title"));

    String counted = table(dir, "counted", "Id:int", "<api:set attr=\"r.count\" value=\"2\"/><api:push item=\"r\"/>");
    ctx = context("GET");
    assertEquals(0, run(ctx, "people/$count", counted, "people").size());
    assertEquals("2", ctx.output.toString());
    assertEquals("null", ctx.getState().template);
    // a property of the item a key names, in the JSON of the default version (4.0)
    ctx = context("GET");
    run(ctx, "people('5')/count", counted, "people");
    assertEquals("{\"@odata.context\":\"$metadata#people\",\"value\":\"2\"}", ctx.output.toString());
    assertEquals("Id", ctx.getAttributes().getAttr("odata:key"));
    // and in that of version 2.0, named by the property
    ctx = context("GET");
    ctx.getItem("_input").setAttr("ds:defaultversion", "2.0");
    run(ctx, "people('5')/count", counted, "people");
    assertEquals("{\"count\":\"2\"}", ctx.output.toString());

    // the query's $format is kept in the request's attributes, which the next call checks
    ConnectionContext xml = context("GET");
    xml.getItem("_input").setAttr("odata:query", "$format=xml&$top=-3");
    run(xml, "people", people, "people");
    assertEquals("0", xml.getAttributes().getAttr("odata:top"));
    RSBException ex = assertThrows(RSBException.class, () -> run(xml, "people", people, "people"));
    assertTrue(ex.getMessage().startsWith("Invalid $format query option"));
    assertEquals("FAILED", xml.getStats().getAttr("status"));
    // a query value that is not well URL-encoded is kept as it is
    ConnectionContext percent = context("GET");
    percent.getItem("_input").setAttr("odata:query", "$search=100%&$top=1");
    run(percent, "people", people, "people");
    assertEquals("100%|1", percent.getAttributes().getAttr("odata:search") + "|" + percent.getAttributes().getAttr("odata:top"));
    ex = assertThrows(RSBException.class, () -> run(context("PATCH2"), "people", people, "people"));
    assertEquals("This http method is not supported or allowed.", ex.getMessage());
    ex = assertThrows(RSBException.class, () -> run(context("GET"), "nobody", people, "people"));
    assertEquals("Resource not found for the segment 'nobody'", ex.getMessage());
  }
}
