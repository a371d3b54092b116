package NorriTix;

/**
 * A database of the daemon in a HandlerRegistry: its name, the handler its queries run on and
 * the metadata connection its tables, columns and procedures are listed from.
 */
final class RegistryEntry {
  public String name;
  public Handler handler;
  public DbConnection provider;
}
