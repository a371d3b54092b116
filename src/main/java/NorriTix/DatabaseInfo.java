package NorriTix;

/**
 * What a database is: its product and version.
 */
public class DatabaseInfo {
  private final String product;
  private final String version;

  public DatabaseInfo(String product, String version) {
    this.product = product;
    this.version = version;
  }

  public String getProduct() {
    return product;
  }

  public String getVersion() {
    return version;
  }
}
