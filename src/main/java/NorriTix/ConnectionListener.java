package NorriTix;

/**
 * The events of the daemon's client connections.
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
}
