package NorriTix;

/**
 * A database of the daemon and the handler its queries run on.
 */
public class Database {
  private final String name;
  private final String providerName;
  private final Handler handler;

  public Database(String name, String providerName, Handler handler) {
    this.name = name;
    this.providerName = providerName;
    this.handler = handler;
  }

  public String getName() {
    return name;
  }

  public String getProviderName() {
    return providerName;
  }

  public Handler getHandler() {
    return handler;
  }
}
