package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RsbScriptBuilderTest {
  static final String SCRIPT = "<api:script xmlns:api=\"http://apiscript.com/ns?v1\">"
      + "<api:info title=\"people\" desc=\"Lists people.\"><attr name=\"Name\" xs:type=\"string\"/></api:info>"
      + "<api:set attr=\"out.Name\" value=\"[_input.who]\"/>"
      + "<api:call op=\"NorriTix.EchoOperation\"><api:push/></api:call>"
      + "</api:script>";

  static RsbScriptBuilder parse() throws Exception {
    RsbScriptBuilder builder = new RsbScriptBuilder(null);
    builder.parse("people.rsd", "people.rsd", SCRIPT, null, null);
    return builder;
  }

  @Test
  void turnsAScriptIntoAJavaClass() throws Exception {
    ClassCodeBuilder code = new ClassCodeBuilder();
    parse().writeTemplate(code, "scripts/people.rsd");
    String java = code.toString();
    assertTrue(java.contains("package scripts;"), java);
    assertTrue(java.contains("public class people extends RSBRootKeyWord implements RSBLocalExecutable {"), java);
    assertTrue(java.contains("return \"<rsb:info title=\\\"people\\\""), java);
    assertTrue(java.contains("new RSBSetKeyWord(\"api:set\", new String[] {\"attr\", \"out.Name\", \"value\", \"[_input.who]\"})"), java);
    assertTrue(java.contains("while (RSBCallKeyWord.Next("), java);
    assertTrue(java.contains("private RSBPushKeyWord kw"), java);
    assertTrue(java.contains("public void execRSB(RSBIntContext ctx) throws RSBException { Exec(this, ctx); }"), java);
  }

  @Test
  void writesPagesWhoseSectionsTheOptionsChoose() throws Exception {
    JspCodeBuilder jsp = new JspCodeBuilder();
    parse().writeTemplate(jsp, "people.rsd");
    String page = jsp.toString();
    assertTrue(page.startsWith("<%@ page contentType=\"text/html;charset=UTF-8\" language=\"java\" %>"), page);
    assertTrue(page.contains("RSBSetKeyWord kw"), page);
    assertTrue(page.trim().endsWith("%>"), page);

    AspCodeBuilder asp = new AspCodeBuilder();
    asp.setOption("header", "false");
    asp.setOption("footer", "false");
    parse().writeTemplate(asp, "people.rsd");
    assertFalse(asp.toString().contains("<%@ Page"), asp.toString());
    assertTrue(asp.toString().contains("public String info()"), asp.toString());
  }

  @Test
  void printsTextAfterACommentOrInstructionAfterIt() throws Exception {
    ConnectionContext ctx = new ConnectionContext(null);
    ctx.output = new java.io.ByteArrayOutputStream();
    RsbScriptBuilder builder = new RsbScriptBuilder(null);
    builder.parse("t.rsb", "t.rsb", "<api:script xmlns:api=\"http://apiscript.com/ns?v1\">a<!--c-->b<?pi x?>c</api:script>", null, null);
    builder.execute(ctx);
    assertEquals("a<!--c-->b<?pi x?>c", ctx.output.toString());
  }
}
