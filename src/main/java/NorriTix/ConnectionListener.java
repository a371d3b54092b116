package NorriTix;

/**
 * Receives what a store client reports while it talks to its server: the server's certificate
 * to accept or refuse, and log lines.
 */
public interface ConnectionListener {
  void onServerCertificate(byte[] cert, String serverHostname, String hash, String fingerprint, boolean[] accept);

  void onLog(int logLevel, String message, String application);
}
