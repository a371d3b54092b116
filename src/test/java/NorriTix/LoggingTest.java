package NorriTix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggingTest {
  /** The log files of the folder in name order, and their text joined. */
  private static String read(File dir, String[] names) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (String n : names) {
      sb.append(new String(Files.readAllBytes(new File(dir, n).toPath()), StandardCharsets.UTF_8));
    }
    return sb.toString();
  }

  private static String[] logs(File dir) {
    String[] names = dir.list();
    Arrays.sort(names);
    return names;
  }

  @Test
  void connectionLogRollsOverWithThePasswordMasked(@TempDir File dir) throws Exception {
    Properties props = new Properties();
    props.setProperty("Password", "s3cret-pass");
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + JsonReadTest.PEOPLE + ";Format=JSON;JSONPath=$.people;LogFile="
        + dir + "/driver.log;Verbosity=3;MaxLogFileSize=1 KB", props)) {
      assertEquals("Ada;Alan", BehindLicence.rows(BehindLicence.query(c, "SELECT name FROM people")));
    }
    String[] names = logs(dir);
    assertTrue(names.length > 2 && names[0].equals("driver.00.log") && names[2].equals("driver.02.log"), Arrays.toString(names));
    for (String n : names) {
      assertTrue(new File(dir, n).length() <= 1024, n);
    }
    String text = read(dir, names);
    assertTrue(text.contains("\t2\t[JDBC Driver]\tConnection Property: password = ********"), text);
    assertTrue(text.contains("\t3\t[JDBC Driver]\tCurrent buffer data:"), text);
    assertTrue(text.contains("Reading JSON file at " + JsonReadTest.PEOPLE), text);
    assertFalse(text.contains("s3cret-pass"), text);
  }

  @Test
  void logModulesKeepTheLinesOfTheModulesTheyName(@TempDir File dir) throws Exception {
    for (String module : new String[] { "META", "JSON" }) {
      try (Connection c = DriverManager.getConnection("jdbc:rest:URI=" + JsonReadTest.PEOPLE + ";Format=JSON;JSONPath=$.people;LogFile="
          + dir + "/" + module + ".log;Verbosity=3;MaxLogFileSize=0;LogModules=" + module + ";CacheMetadata=true;CacheLocation=" + dir + "/" + module)) {
        assertEquals("Ada;Alan", BehindLicence.rows(BehindLicence.query(c, "SELECT name FROM people")));
        assertEquals("Ada;Alan", BehindLicence.rows(BehindLicence.query(c, "SELECT name FROM people")));
      }
      assertEquals(module.equals("JSON"), read(dir, new String[] { module + ".log" }).contains("\t[JSON] \tReading JSON file at "), module);
      // the second query reads the columns from the metadata cache, a META line
      assertEquals(module.equals("META"), read(dir, new String[] { module + ".log" }).contains("[META|Cache ] Reading the cache table: "), module);
    }
  }

  @Test
  void transferErrorsGoToTheRolledFiles(@TempDir File dir) throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:rest:URI=http://127.0.0.1:9/people.json;Format=JSON;LogFile=" + dir + "/http.log;Verbosity=1")) {
      assertThrows(Exception.class, () -> BehindLicence.query(c, "SELECT * FROM people"));
    }
    assertArrayEquals(new String[] { "http.00.log" }, logs(dir));
    assertEquals("[500] Connection refused" + System.lineSeparator(), read(dir, logs(dir)));
  }

  @Test
  void folderPrefixCountModulesAndVerbosity(@TempDir File dir) throws Exception {
    Hashtable<String, String> p = new Hashtable<String, String>();
    p.put("LogFile", dir.getPath());
    p.put("LogPrefix", "rest_");
    p.put("Verbosity", "3");
    p.put("LogModules", "SQL;EXEC");
    p.put("MaxLogFileSize", "100B");
    p.put("MaxLogFileCount", "2");
    MetaLogger log = new ConnectionPropertySet("Test", p).getLogger();
    log.log(4, "", "not at verbosity 3");
    log.log(3, "", "META line", new String[0], "META", "Cache ");
    for (int i = 0; i < 6; i++) {
      log.log(i % 2 == 0 ? 1 : 3, "", "SQL line {0} of the test", new String[] { "" + i }, "SQL ", "Transc");
    }
    String[] names = logs(dir);
    assertEquals(2, names.length, Arrays.toString(names));
    assertTrue(names[0].matches("rest_\\d{8}_\\d{6}\\.02\\.log") && names[1].endsWith(".03.log"), Arrays.toString(names));
    String text = read(dir, names);
    assertTrue(text.contains("SQL line 5 of the test"), text);
    assertFalse(text.contains("META line") || text.contains("verbosity 3") || text.contains("line 0 "), text);

    p.put("LogFile", new File(dir, "whole.log").getPath());
    p.put("MaxLogFileSize", "0");
    p.remove("LogModules");
    log = new ConnectionPropertySet("Test", p).getLogger();
    log.log(3, "", "META line", new String[0], "META", "Cache ");
    assertArrayEquals(new String[] { "whole.log" }, Arrays.stream(logs(dir)).filter(n -> n.startsWith("whole")).toArray());
  }
}
