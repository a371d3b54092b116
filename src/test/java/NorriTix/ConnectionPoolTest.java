package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cdata.jdbc.rest.RESTConnection;
import cdata.jdbc.rest.RESTDataSource;

class ConnectionPoolTest {
  static ProviderConnection engine(Connection c) throws Exception {
    return c.unwrap(RESTConnection.class).getEngine();
  }

  @Test
  void poolsTheEngineConnectionsOfAConnectionString(@TempDir File dir) throws Exception {
    RESTDataSource pooled = new RESTDataSource("jdbc:rest:Location=" + dir.getPath() + ";UseConnectionPooling=true;PoolMaxSize=1;PoolWaitTime=0");
    Connection a = pooled.getConnection();
    ProviderConnection first = engine(a);
    a.close();
    Connection b = pooled.getConnection();
    assertSame(first, engine(b));
    SQLException ex = assertThrows(SQLException.class, pooled::getConnection);
    assertEquals("No connection of the pool was free within PoolWaitTime.", ex.getMessage());
    ex = assertThrows(SQLException.class, () -> b.createStatement().executeQuery("SELECT 1"));
    assertEquals(LicenseChecker.getLicenseDesc(), ex.getMessage());
    b.close();
    assertTrue(!first.isClosed());

    RESTDataSource plain = new RESTDataSource("jdbc:rest:Location=" + dir.getPath());
    Connection c = plain.getConnection();
    Connection d = plain.getConnection();
    assertNotSame(engine(c), engine(d));
    c.close();
    assertTrue(engine(c).isClosed());
    d.close();
  }
}
