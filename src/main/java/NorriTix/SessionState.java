package NorriTix;

/**
 * The user of a session and its current database.
 */
public class SessionState {
  public User user;
  public Database database;
}
