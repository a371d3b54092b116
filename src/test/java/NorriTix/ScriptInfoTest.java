package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class ScriptInfoTest {
  @Test
  void readsTheColumnsOfABuiltInScript() throws Exception {
    RsbScriptBuilder script = new RsbScriptBuilder(null);
    script.parse("SYS_TABLECOLUMNS.RSD", null, RestScriptCatalog.getRestInstance().getScript("sys_tablecolumns.rsd"), null, null);
    OperationDescriptor info = script.getInfo();
    assertEquals("sys_tablecolumns", info.getTitle());
    assertEquals("This scripts lists the table columns.", info.getDescription());
    Vector<AttributeSet> columns = info.getEntries("attr");
    assertEquals(5, columns.size());
    assertEquals("ColumnName", columns.get(0).getName());
    assertEquals("string", columns.get(0).getAttr("type"));
    assertEquals("IsKey", columns.get(1).getName());
    assertEquals("boolean", columns.get(1).getAttr("type"));
    assertEquals("Whether or not the column is a key.", columns.get(1).getAttr("description"));
    assertEquals("TableName", info.getEntries("input").get(0).getName());
  }

  @Test
  void readsTheFlagsOfEveryBuiltInScript() throws Exception {
    RestScriptCatalog catalog = RestScriptCatalog.getRestInstance();
    for (String name : catalog.getScriptNames()) {
      RsbScriptBuilder script = new RsbScriptBuilder(null);
      script.parse(name, null, catalog.getScript(name), null, null);
      OperationDescriptor info = script.getInfo();
      boolean hidden = StringUtils.toBoolean(info.getInfoAttr("other:ishidden"), false);
      assertEquals(name.equals("SYS_ACTIVATELICENSE.RSB") || name.equals("SYS_INSTALLTRIALLICENSE.RSB") || name.equals("SYS_CLEARMETADATACACHE.RSB"), hidden, name);
    }
    RsbScriptBuilder script = new RsbScriptBuilder(null);
    script.parse("x", null, catalog.getScript("SYS_EXTENSIONCOLUMNS.RSD"), null, null);
    OperationDescriptor info = script.getInfo();
    assertEquals("true", info.getInfoAttr("other:isinternal"));
    assertEquals("A list of extension columns", info.getDescription());
    AttributeSet column = info.getEntries("attr").get(0);
    assertEquals("NextPageToken|string|255|api_call", column.getName() + "|" + column.getAttr("type") + "|" + column.getAttr("columnsize") + "|" + column.getAttr("other:extension"));
    script.parse("x", null, catalog.getScript("CREATESCHEMA.RSB"), null, null);
    AttributeSet input = script.getInfo().getEntries("input").get(6);
    assertEquals("Method|GET", input.getName() + "|" + input.getAttr("default"));
    assertEquals("Result", script.getInfo().getEntries("output").get(0).getName());
  }
}
