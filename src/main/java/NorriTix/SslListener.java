package NorriTix;

/**
 * The certificate a server presents, to be accepted or not.
 */
public interface SslListener {
  void onCertificateInfo(byte[] data, String subject, String issuer, String status, String algorithm, String usage, boolean[] accepted);
}
