package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import rssbus.RSBException;

class ConnectionConfigTest {
  private static ConnectionConfig config(String... pairs) throws RSBException {
    Hashtable<String, String> props = new Hashtable<String, String>();
    for (int i = 0; i < pairs.length; i += 2) {
      props.put(pairs[i], pairs[i + 1]);
    }
    return ConnectionManager.getInstance().createConfig("JDBC Driver", String.join(";", pairs) + ";" + System.nanoTime(), props);
  }

  @Test
  void resolvesAzureDataLakeUris() throws Exception {
    ConnectionConfig gen2 = config("uri", "abfss://fs1@acc1.dfs.core.windows.net/dir/a.json");
    assertEquals(ProviderType.ABFSS, gen2.getConnectionType());
    assertEquals("fs1", gen2.getProperty("ADLGen2FileSystem"));
    assertEquals("acc1", gen2.getProperty("ADLGen2Account"));
    assertEquals("https://acc1.dfs.core.windows.net/", gen2.getProperty("ADLGen2Domain"));
    assertEquals("dir/a.json", gen2.getPath());
    ConnectionConfig china = config("uri", "abfs://fs2/b.json", "account", "acc2", "AzureEnvironment", "china");
    assertEquals("https://acc2.dfs.core.chinacloudapi.cn/", china.getProperty("ADLGen2Domain"));
    ConnectorException noAccount = assertThrows(ConnectorException.class, () -> config("uri", "abfs://fs2/b.json"));
    assertTrue(noAccount.getMessage().startsWith("The AzureAccount connection property is required"));
    ConnectionConfig gen1 = config("uri", "adl://store1.azuredatalakestore.net@/folder/c.json");
    assertEquals("store1", gen1.getAttr("account"));
    assertEquals("folder/c.json", gen1.getPath());
  }

  @Test
  void takesTheDataLakeAccountFromTheUrisHost() throws Exception {
    ConnectionConfig gen1 = config("uri", "adl://store2.azuredatalakestore.net/folder/d.json");
    assertEquals("store2", gen1.getAttr("account"));
    assertEquals("folder/d.json", gen1.getPath());
  }

  @Test
  void splitsFtpAndCloudUrisIntoFolderAndFile() throws Exception {
    ConnectionConfig sftp = config("uri", "sftp://host1:2222/home/u/data.json");
    assertEquals("host1", sftp.getProperty("host"));
    assertEquals("2222", sftp.getProperty("port"));
    assertEquals("home/u/data.json", sftp.getPath());
    ConnectionConfig s3 = config("uri", "s3://bucket/folder/?region=OHIO");
    assertEquals("OHIO", s3.getProperty("region"));
    assertEquals("bucket/folder/", s3.getPath());
    RSBException bad = assertThrows(RSBException.class, () -> config("uri", "sftp://"));
    assertTrue(bad.getMessage().startsWith("The 'sftp://' connection string is invalid."));
  }

  @Test
  void hiddenPropertiesAreNamedInAnyCase() throws Exception {
    ConnectionConfig c = config("uri", "", "HideProperties", "User, Other ");
    assertTrue(c.isHidden("user"));
    assertTrue(c.isHidden("OTHER"));
    assertFalse(c.isHidden("password"));
  }
}
