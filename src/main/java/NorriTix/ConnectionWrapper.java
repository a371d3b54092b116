package NorriTix;

/**
 * A client's session as the daemon's resolvers hold it (DatabaseResolver).
 */
public class ConnectionWrapper {
  private final ClientSession session;

  public ConnectionWrapper(ClientSession session) {
    this.session = session;
  }
}
