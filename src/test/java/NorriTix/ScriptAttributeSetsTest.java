package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rssbus.RSBException;

/** The attribute sets every script can read: _rsb, _session, _settings. */
class ScriptAttributeSetsTest {
  @Test
  void rsbGivesTheRunningScriptAndNoWebUser() throws Exception {
    AttributeSet r = ScriptRunTest.run("<rsb:script><rsb:set attr=\"r.script\" value=\"[_rsb.script]\"/>"
        + "<rsb:set attr=\"r.user\" value=\"[_rsb.authuser]\"/><rsb:push item=\"r\"/></rsb:script>").get(0);
    assertEquals("test.rsb|", r.getAttr("script") + "|" + r.getAttr("user"));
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
}
