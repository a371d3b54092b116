package NorriTix;

/**
 * Events of a transfer's status: its response status, redirects and its end.
 */
public interface StatusListener {
  void onStatus(int status);

  void onResponseStatus(String version, int code, String description);

  void onRedirect(int code, String location);

  void onFinish(int status);

  void onEnd(int transferType, String requestId, String message);

  void onStop(int transferType, String requestId, String message);
}
