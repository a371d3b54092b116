package NorriTix;

/**
 * A file or folder of a store: the kind of store it is in and its path there.
 */
public class ListingEntry {
  private final ProviderType type;
  private final String path;
  private boolean directory;

  public ListingEntry(ProviderType type, String path) {
    this.type = type;
    this.path = path;
  }

  public ProviderType getType() {
    return type;
  }

  public String getPath() {
    return path;
  }

  /**
   * The last step of the path.
   */
  public String getName() {
    String p = path.replace('\\', '/');
    if (p.endsWith("/")) {
      p = p.substring(0, p.length() - 1);
    }
    return p.substring(p.lastIndexOf('/') + 1);
  }

  public boolean isDirectory() {
    return directory;
  }

  public void setDirectory(boolean directory) {
    this.directory = directory;
  }
}
