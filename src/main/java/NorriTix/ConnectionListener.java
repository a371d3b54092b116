package NorriTix;

/**
 * The events of a connection: the daemon's client connections, and what a store client reports
 * while it talks to its server (the server's certificate to accept or refuse, and log lines),
 * which a listener that only serves clients leaves as they are.
 */
public interface ConnectionListener {
  void onConnected(String host, int port, String msg);

  void onDisconnected(String host, int port, String msg);

  void onError(String host, int port, String msg);

  void onVerify(String host, byte[] ip, String agent, String data, String mac, boolean[] accept);

  void onConnectionRequest(String host, int port, boolean[] stop);

  void onData(String host, byte[] data);

  void onDataChunk(String host, byte[] buffer, int offset, int count);

  void onStatus(String host, int code, String text, String output);

  void onLog(Object param, String msg);

  default void onServerCertificate(byte[] cert, String serverHostname, String hash, String fingerprint, boolean[] accept) {
  }

  default void onLog(int logLevel, String message, String application) {
  }
}
