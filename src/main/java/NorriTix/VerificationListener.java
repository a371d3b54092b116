package NorriTix;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

/**
 * Told of a signature being verified: gives the key that checks it. Made from a log packet, it
 * reads the packet's value, its UTF-8 text.
 */
class VerificationListener {
  private String value;

  /**
   * Data that is not UTF-8 text raises an ArchiveException.
   */
  VerificationListener(byte[] data) {
    try {
      value = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(data)).toString();
    } catch (CharacterCodingException ex) {
      throw new ArchiveException(ex);
    }
  }

  String getValue() {
    return value;
  }

  /**
   * The key (a PublicKey, or the secret bytes of an HMAC) that checks a signature of the method
   * given, whose KeyInfo holds the certificate (or null); null to use the certificate's key.
   */
  Object verificationKey(String signatureMethod, X509Certificate certificate) {
    return null;
  }
}
