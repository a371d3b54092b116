package cdata.jdbc.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DriverConnectTest {
   @TempDir
   Path dir;

   @Test
   void connectionKnowsItsDriverUrlAndProductAndCloses() throws Exception {
      String url = "jdbc:rest:URI=" + dir.resolve("people.json") + ";Format=JSON";
      Properties props = new Properties();
      props.setProperty("Format", "XML");
      props.setProperty("Row Scan_Depth", "7");
      Connection conn = DriverManager.getConnection(url, props);
      RESTConnection rest = assertInstanceOf(RESTConnection.class, conn);
      assertSame(DriverManager.getDriver(url), rest.getDriver());
      assertEquals(url, rest.getUrl());
      assertEquals("7", rest.getInfo().getProperty("rowscandepth"));
      assertEquals("JSON", rest.getConfig().getAttr("Format"));
      assertEquals("7", rest.getConfig().getAttr("RowScanDepth"));
      assertEquals("None", rest.getConfig().getAttr("AuthScheme"));
      assertEquals(dir.resolve("people.json").toString(), rest.getConfig().getPath());
      DatabaseMetaData meta = conn.getMetaData();
      assertEquals("REST", meta.getDatabaseProductName());
      assertEquals("Brightpath JDBC Driver for REST 2021", meta.getDriverName());
      assertEquals(url, meta.getURL());
      assertFalse(conn.isClosed());
      conn.close();
      assertTrue(conn.isClosed());
      assertThrows(SQLException.class, conn::getMetaData);
   }

   @Test
   void logFileGetsTheExplicitPropertiesWithSecretsMasked() throws Exception {
      Path log = dir.resolve("driver.log");
      Properties props = new Properties();
      props.setProperty("Password", "s3cret-pass");
      props.put("OAuthClientSecret", "client-secret");
      props.setProperty("User", "ann");
      DriverManager.getConnection("jdbc:rest:URI=" + dir.resolve("a.json") + ";LogFile=" + log + ";Verbosity=2;HideProperties=User", props).close();
      String text = Files.readString(dir.resolve("driver.00.log"));
      assertTrue(text.contains("Connection Property: password = ********"), text);
      assertTrue(text.contains("Connection Property: oauthclientsecret = ********"), text);
      assertTrue(text.contains("Connection Property: verbosity = 2"), text);
      assertFalse(text.contains("s3cret-pass") || text.contains("client-secret") || text.contains("ann"), text);
      assertFalse(text.contains("authscheme"), "defaults are not logged");
   }

   @Test
   void verbosityBelowTheLevelWritesNothing() throws Exception {
      Path log = dir.resolve("quiet.00.log");
      DriverManager.getConnection("jdbc:rest:URI=" + dir.resolve("b.json") + ";LogFile=" + dir.resolve("quiet.log") + ";Verbosity=1").close();
      assertFalse(Files.exists(log) && Files.size(log) > 0);
   }

   @Test
   void cachedRemainderKeepsTheFirstProperties() throws Exception {
      String url = "jdbc:cdata:rest:URI=" + dir.resolve("c.json") + ";Format=JSON";
      Properties first = new Properties();
      first.setProperty("Timeout", "5");
      RESTConnection a = (RESTConnection)DriverManager.getConnection(url, first);
      assertEquals("5", a.getConfig().getAttr("Timeout"));
      Properties second = new Properties();
      second.setProperty("Timeout", "9");
      RESTConnection b = (RESTConnection)DriverManager.getConnection(url, second);
      assertEquals("5", b.getConfig().getAttr("Timeout"));
      assertTrue(b.getInfo().isEmpty());
   }

   @Test
   void schemeUrlTakesEveryCallerPropertySoAStreamOpensTheCustomStream() throws Exception {
      Properties props = new Properties();
      props.put("people", new ByteArrayInputStream("{}".getBytes()));
      RESTConnection conn = (RESTConnection)DriverManager.getConnection("py:jdbc:rest:URI={people};x=" + dir.getFileName(), props);
      assertEquals(NorriTix.ProviderType.CUSTOM_STREAM, conn.getConfig().getConnectionType());
      assertEquals('{', conn.getConfig().getStream().read());
   }

   @Test
   void badUriIsReportedAsSQLException() throws Exception {
      SQLException ex = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:rest:URI=abfss://;Format=JSON"));
      assertEquals("Please specify the filesystem for the URI (e.g. abfss://myfilesystem/myuri)", ex.getMessage());
      assertEquals(null, new RESTDriver().connect("jdbc:other:x", new Properties()));
   }
}
