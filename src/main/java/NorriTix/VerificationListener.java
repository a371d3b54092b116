package NorriTix;

import java.security.cert.X509Certificate;

/**
 * Told of a signature being verified: gives the key that checks it.
 */
interface VerificationListener {
  /**
   * The key (a PublicKey, or the secret bytes of an HMAC) that checks a signature of the method
   * given, whose KeyInfo holds the certificate (or null); null to use the certificate's key.
   */
  Object verificationKey(String signatureMethod, X509Certificate certificate);
}
