package NorriTix;

/**
 * Log lines, messages, warnings and errors of a transfer.
 */
public interface LogListener {
  void onLog(int occurrences, String category, String location);

  void onError(int code, String log);

  void onWarning(int type, String message);

  void onTrace(String source, int depth, String log);

  void onInfo(int type, String message);

  void onMessage(String message);

  void onComment(String text);
}
