package NorriTix;

/**
 * The listing a FileListingCallback forwards: its remote path (whose entries are named relative to
 * it), whether it reports (silent) and is closed, and its dates as text.
 */
class ListingSource {
  boolean silent;
  boolean closed;
  String remotePath = "";

  public boolean isClosed() {
    return closed;
  }

  public String getRemotePath() {
    return remotePath;
  }

  /**
   * The date (milliseconds since 1970, UTC) as ISO 8601 text.
   */
  public String formatDate(long millis) {
    return java.time.Instant.ofEpochMilli(millis).toString();
  }
}
