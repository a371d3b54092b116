package NorriTix;

/**
 * Events of a transfer's status: its response status, redirects and its end, and a coder's reports;
 * and the messages, data and errors of a SharePoint web-service client. Each has an empty default,
 * so a listener takes only the events it needs.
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

  default void onMessage(String message) {
  }

  default void onData(byte[] data, String name, String type, String detail, boolean[] flags) {
  }

  default void onError(String message) {
  }

  default void onCode(int code, String message) {
  }

  default void onDetails(int code, String message, String detail, String extra) {
  }
}
