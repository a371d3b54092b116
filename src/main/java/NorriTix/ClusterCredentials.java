package NorriTix;

/**
 * The temporary database credentials Redshift's GetClusterCredentials gives: the user, its
 * password and when they expire.
 */
public class ClusterCredentials {
  public String dbUser;
  public String dbPassword;
  public DateConverter expiration;
}
