package NorriTix;

/**
 * Makes the script session of a connection.
 */
public class SessionFactory {
  private SessionFactory() {
  }

  public static ScriptSession create(ConnectionProperties connection) {
    return new ScriptSession(connection);
  }
}
