package NorriTix;

/**
 * Events of a transfer's status: its response status, redirects and its end, and a coder's reports.
 */
public interface StatusListener {
  default void onStatus(int status) {
  }

  default void onResponseStatus(String version, int code, String description) {
  }

  default void onRedirect(int code, String location) {
  }

  default void onFinish(int status) {
  }

  default void onEnd(int transferType, String requestId, String message) {
  }

  default void onStop(int transferType, String requestId, String message) {
  }

  /**
   * A coder's message with its code (TextEncoder hands its coder's reports on through these).
   */
  default void report(int code, String message) {
  }

  default void reportCode(int code) {
  }
}
