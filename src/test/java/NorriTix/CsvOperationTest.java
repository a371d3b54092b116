package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBException;

/**
 * rsb:csv called by name from a script on a CSV file.
 */
class CsvOperationTest {
  @Test
  void readsTheRowsOfACsvFileThatMatchItsFilters(@TempDir File dir) throws Exception {
    File csv = new File(dir, "people.csv");
    Files.write(csv.toPath(), ("# exported\nName,City,Age\nAda,London,36\n\"Turing, Alan\",Wilmslow,41\n"
        + "Grace,\"New \"\"York\"\"\",85\nEdsger,Nuenen,72").getBytes("UTF-8"));
    List<AttributeSet> items = ScriptRunTest.run("<rsb:script>"
        + "<rsb:set attr=\"file\" value=\"[_input.file]\"/><rsb:set attr=\"rec:Age\" value=\"40\"/>"
        + "<rsb:set attr=\"op:Age\" value=\"&gt;\"/><rsb:set attr=\"sort\" value=\"-Age\"/>"
        + "<rsb:call op=\"rsb:csv\"><rsb:push/></rsb:call></rsb:script>", "file", csv.getPath());
    assertEquals("Name=Grace City=New \"York\" Age=85 ;Name=Edsger City=Nuenen Age=72 ;Name=Turing, Alan City=Wilmslow Age=41 ;",
        DomOperationsTest.items(items));

    items = ScriptRunTest.run("<rsb:script><rsb:set attr=\"data\" value=\"[_input.data]\"/>"
        + "<rsb:set attr=\"requireheader\" value=\"FALSE\"/><rsb:set attr=\"separator\" value=\"tab\"/>"
        + "<rsb:set attr=\"rec:c2\" value=\"L?nd%\"/><rsb:set attr=\"op:c2\" value=\"LIKE\"/><rsb:set attr=\"cols\" value=\"c1\"/>"
        + "<rsb:call op=\"rsb:csv\"><rsb:push/></rsb:call></rsb:script>", "data", "Ada\tLondon\nAlan\tLeeds\nBob\tLondinium");
    assertEquals("c1=Ada ;c1=Bob ;", DomOperationsTest.items(items));

    // the file is read as UTF-8
    Files.write(csv.toPath(), "Name,City\nZoë,Zürich\n".getBytes("UTF-8"));
    items = ScriptRunTest.run("<rsb:script><rsb:set attr=\"file\" value=\"[_input.file]\"/>"
        + "<rsb:call op=\"rsb:csv\"><rsb:push/></rsb:call></rsb:script>", "file", csv.getPath());
    assertEquals("Name=Zoë City=Zürich ;", DomOperationsTest.items(items));

    RSBException ex = assertThrows(RSBException.class, () -> ScriptRunTest.run("<rsb:script>"
        + "<rsb:set attr=\"file\" value=\"[_input.file]\"/><rsb:set attr=\"rec:Country\" value=\"UK\"/>"
        + "<rsb:call op=\"rsb:csv\"/></rsb:script>", "file", csv.getPath()));
    assertEquals("The column name country could not be found in the data. rec:Country", ex.getMessage());
  }
}
