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
}
