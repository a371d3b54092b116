package cdata.jdbc.rest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class DriverRegistrationTest {
   @Test
   void driverManagerFindsTheDriverForEachPrefix() throws Exception {
      Driver driver = DriverManager.getDriver("jdbc:rest:URI=a.json");
      assertInstanceOf(RESTDriver.class, driver);
      assertTrue(driver.acceptsURL("JDBC:CDATA:REST:URI=a.json"));
      assertTrue(driver.acceptsURL("jdbc:cdata:rest:config:"));
      assertTrue(driver.acceptsURL("tableau:jdbc:rest:URI=a.json"));
      assertTrue(driver.acceptsURL("go:jdbc:cdata:rest:URI=a.json"));
      assertFalse(driver.acceptsURL("jdbc:mysql://localhost/db"));
      assertFalse(driver.acceptsURL(""));
      assertFalse(driver.acceptsURL(null));
      assertThrows(SQLException.class, () -> DriverManager.getDriver("jdbc:other:x"));
   }

   @Test
   void keyZeroIsNeverAPrefixAndTheCDataOnlyPropertyLimitsThePlainForm() throws Exception {
      RESTDriver driver = new RESTDriver();
      assertFalse(driver.acceptsURL("jdbc:jdbc:rest:URI=a.json"));
      System.setProperty("cdata.jdbc.useCDataPrefixOnly", "TRUE");
      try {
         assertFalse(driver.acceptsURL("jdbc:rest:URI=a.json"));
         assertTrue(driver.acceptsURL("jdbc:cdata:rest:URI=a.json"));
         assertTrue(driver.acceptsURL("odbc:jdbc:rest:URI=a.json"));
      } finally {
         System.clearProperty("cdata.jdbc.useCDataPrefixOnly");
      }
      assertTrue(driver.acceptsURL("jdbc:rest:URI=a.json"));
   }
}
