package cdata.jdbc.rest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class DriverPropertyInfoTest {
   private static DriverPropertyInfo find(DriverPropertyInfo[] infos, String name) {
      return Arrays.stream(infos).filter(i -> i.name.equals(name)).findFirst().orElse(null);
   }

   @Test
   void plainUrlListsTheFixedPropertiesWithUrlAndCallerValues() throws Exception {
      Driver driver = DriverManager.getDriver("jdbc:rest:");
      Properties props = new Properties();
      props.setProperty("authscheme", "Basic");
      DriverPropertyInfo[] infos = driver.getPropertyInfo("jdbc:rest:URI=/data/a.json;Format=XML", props);
      DriverPropertyInfo auth = find(infos, "AuthScheme");
      assertEquals("Basic", auth.value);
      assertTrue(Arrays.asList(auth.choices).contains("OAuthJWT"));
      assertEquals("XML", find(infos, "Format").value);
      assertEquals("/data/a.json", find(infos, "URI").value);
      assertNotNull(find(infos, "User "));
      assertNotNull(find(infos, "Password "));
   }

   @Test
   void schemeUrlListsThatConnectorsCatalog() throws Exception {
      Driver driver = DriverManager.getDriver("tableau:jdbc:rest:");
      DriverPropertyInfo[] infos = driver.getPropertyInfo("tableau:jdbc:rest:URI=x", new Properties());
      assertEquals(RESTDriver.getPropertyInfo("tableau", true).size(), infos.length);
      DriverPropertyInfo auth = find(infos, "AuthScheme");
      assertEquals("None", auth.value);
      assertFalse(auth.required);
      assertNull(find(infos, "URI").choices);
      for (String key : new String[] {"cloudhub", "apiserver", "enterprisehub", "sync", "arcesb", "odbc", "informatica", "asteria", "py", "php", "go"}) {
         assertTrue(driver.getPropertyInfo(key + ":jdbc:rest:", null).length > 200, key);
      }
   }

   @Test
   void staticCatalogRowsKeepFifteenColumnsAndFilterNonDefaultRows() {
      List<String[]> all = RESTDriver.getPropertyInfo("jdbc", true);
      List<String[]> shown = RESTDriver.getPropertyInfo("JDBC", false);
      assertTrue(shown.size() < all.size());
      assertEquals(15, all.get(0).length);
      assertArrayEquals(new String[] {"AuthScheme", "Auth Scheme", "String", "None"}, Arrays.copyOf(all.get(0), 4));
      assertTrue(shown.stream().allMatch(row -> row[8].equalsIgnoreCase("true")));
      assertTrue(all.stream().anyMatch(row -> row[0].equals("HideProperties")));
      assertFalse(shown.stream().anyMatch(row -> row[0].equals("HideProperties")));
   }

   @Test
   void informationNamesTheProductAndLeavesOutTheLicenceForHubs() {
      Hashtable info = RESTDriver.getInformation(null);
      assertEquals("Brightpath JDBC Driver for REST 2021", info.get("Product"));
      assertEquals("21.0.7930.0", info.get("Version"));
      assertEquals("REST", info.get("Datasource"));
      assertTrue(((String)info.get("License")).startsWith("Unlicensed"));
      Hashtable sync = RESTDriver.getInformation("SYNC");
      assertFalse(sync.containsKey("License"));
      assertEquals("Starter", sync.get("DataSyncVersion"));
      assertTrue(sync.containsKey("PreferredCacheOptions"));
      assertFalse(RESTDriver.getInformation("cloudhub").containsKey("DataSyncVersion"));
   }
}
