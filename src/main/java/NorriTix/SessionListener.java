package NorriTix;

/**
 * Receives what an FTP session reports, in place of its own certificate check and log.
 */
public interface SessionListener {
  void onCertificate(byte[] encoded, String expiration, String serialNumber, String issuer, boolean[] chainInfo);

  void onLog(int level, String message);
}
