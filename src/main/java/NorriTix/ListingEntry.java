package NorriTix;

/**
 * A file or folder of a store: the kind of store it is in and its path there.
 */
public class ListingEntry {
  private final ProviderType type;
  private final String path;
  private boolean directory;
  private String name;
  private long lastModified = -1;

  public ListingEntry(ProviderType type, String path) {
    this.type = type;
    this.path = path;
  }

  /**
   * An entry listed by a store: its full path, its name relative to the folder listed, whether
   * it is a file, and when it was last modified (milliseconds, -1 when unknown).
   */
  public ListingEntry(ProviderType type, String path, String name, boolean isFile, long lastModified) {
    this(type, path);
    this.name = name;
    this.directory = !isFile;
    this.lastModified = lastModified;
  }

  public ListingEntry(ProviderType type, String path, String name, boolean isFile) {
    this(type, path, name, isFile, -1);
  }

  public long getLastModified() {
    return lastModified;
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
    if (name != null) {
      return name;
    }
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

  private final java.util.Hashtable<String, String> attributes = new java.util.Hashtable<String, String>();

  public boolean isFile() {
    return !directory;
  }

  /**
   * A value the store keeps with the entry (such as its Id), or null.
   */
  public String getAttribute(String name) {
    return attributes.get(name.toLowerCase());
  }

  public void setAttribute(String name, String value) {
    attributes.put(name.toLowerCase(), value == null ? "" : value);
  }
}
