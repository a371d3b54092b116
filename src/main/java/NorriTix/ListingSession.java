package NorriTix;

/**
 * The listing a ListingCollector forwards: its root path (whose entries are named relative to it),
 * whether it was cancelled, and whether it is still active.
 */
class ListingSession {
  boolean cancelled;
  boolean active = true;
  String rootPath = "";

  public boolean isActive() {
    return active;
  }

  public String getRootPath() {
    return rootPath;
  }
}
