package NorriTix;

import static NorriTix.JsonReadTest.PEOPLE;
import static NorriTix.JsonReadTest.builtIn;
import static NorriTix.JsonReadTest.rows;
import static NorriTix.JsonReadTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SchemaFileTest {
  /** Runs a table's schema file as a read of the table runs it; returns its rows. */
  static String read(File rsd, String... props) throws Exception {
    List<AttributeSet> items = new ArrayList<AttributeSet>();
    RsbScriptBuilder table = new RsbScriptBuilder(rsd.getPath());
    table.parseScript();
    table.execute(JsonReadTest.context(items, props));
    return rows(items);
  }

  @Test
  void createSchemaWritesTheTableScriptThatReadsTheSameRows(@TempDir File dir) throws Exception {
    String create = "<api:set attr=\"_input.TableName\" value=\"people\"/>" + builtIn("CREATESCHEMA.RSB");
    List<AttributeSet> result = run(create, "URI", PEOPLE, "JSONPath", "$.people", "Location", dir.getPath());
    File rsd = new File(dir, "people.rsd");
    assertEquals("result=Success title=Schema: people.rsd description=The schema " + rsd.getPath() + " was created. \n", rows(result));
    String script = new String(Files.readAllBytes(rsd.toPath()), "UTF-8");
    assertTrue(script.contains("<attr name=\"born\"         xs:type=\"date\"    readonly=\"false\"              other:xPath=\"born\"         />"), script);
    assertTrue(script.contains("<api:set attr=\"JSONPath\" value=\"$.people\" />") && script.contains("<api:call op=\"jsonproviderGet\">"), script);
    assertEquals(rows(run(JsonReadTest.GET, "URI", PEOPLE, "JSONPath", "$.people")), read(rsd));
    // The same for XML, through xmlproviderGet.
    run(create, "URI", XmlReadTest.STAFF, "Format", "XML", "XPath", "/staff/person", "Location", dir.getPath());
    assertEquals(rows(run(JsonReadTest.GET, "URI", XmlReadTest.STAFF, "Format", "XML", "XPath", "/staff/person")), read(rsd, "Format", "XML"));
  }

  @Test
  void createSchemaOpWritesEachColumnsType(@TempDir File dir) throws Exception {
    // the op by class name, writing the schema of a table that has one
    run("<api:set attr=\"_input.TableName\" value=\"people\"/>" + builtIn("CREATESCHEMA.RSB"), "URI", PEOPLE, "JSONPath", "$.people", "Location", dir.getPath());
    File copy = new File(dir, "copy.rsd");
    run("<api:set attr=\"_input.TableName\" value=\"people\"/><api:set attr=\"_input.FileName\" value=\"" + copy.getPath() + "\"/>"
        + "<api:call op=\"NorriTix.CreateSchemaOp\"/>", "URI", PEOPLE, "JSONPath", "$.people", "Location", dir.getPath());
    String script = new String(Files.readAllBytes(copy.toPath()), "UTF-8");
    assertTrue(script.contains("<attr name=\"born\" xs:type=\"date\"") && script.contains("<attr name=\"id\" xs:type=\"integer\""), script);
  }

  @Test
  void aCultureTheTypesCannotBeReadInIsAnError() {
    TypeOptions options = new TypeOptions();
    options.defaultValue = "xx-Nowhere";
    assertThrows(rssbus.RSBException.class, () -> new TypeDetector(options).detectType("score", "9,5"));
  }
}
