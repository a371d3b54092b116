package NorriTix;

/**
 * Told by a document writer of what it does: events (a category and a description), log lines (a
 * category, a status and what to do about it) and the status of what it has written (its length
 * and its MIME type).
 */
public interface WriterListener {
  void onEvent(int category, String e);

  void onLog(int category, String status, String remedy);

  void onStatus(int len, String mime);
}
