package NorriTix;

/**
 * The events of an HttpSession's exchange: connection, headers, redirects, the server's
 * certificate, the body's bytes and the log.
 */
public interface SourceNode {
  void onError(int code, String description);
  void onConnectionStatus(String event, int code, String description);
  void onConnected(int code, String description);
  void onDisconnected(int code, String description);
  void onHeader(String name, String value);
  /**
   * accept[0] false stops the redirect.
   */
  void onRedirect(String location, boolean[] accept);
  default void onCertificateInfo(String status, String info, String fingerprint, String certData, String subject, boolean valid) {
  }
  default void onCertificateStatus(String cert, int flag, String algorithm) {
  }
  /**
   * A cookie the response sets: its name, value, domain, path, expiry and whether it is secure.
   */
  default void onSetCookie(String name, String value, String domain, String path, String expires, boolean secure) {
  }
  /**
   * The response's status line: the HTTP version, the status code and its text.
   */
  default void onStatus(String version, int code, String description) {
  }
  void onStartTransfer(int direction);
  void onEndTransfer(int direction);
  void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);
  void onSslStatus(String message);
  /**
   * accept[0] says whether the certificate is taken; a listener may set it.
   */
  void onServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept);
  void onLog(int level, String message, String logType);
}
