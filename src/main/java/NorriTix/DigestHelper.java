package NorriTix;

/**
 * The SHA-256 digest of a segment's bytes (see MessageDigester), fed in pieces.
 */
class DigestHelper {
  private final MessageDigester digester;

  DigestHelper() {
    try {
      digester = new MessageDigester("SHA256");
    } catch (OperationException e) {
      throw new ArchiveException(e);
    }
  }

  void update(byte[] data, int offset, int length) {
    digester.updateRange(data, offset, length);
  }

  byte[] digest() {
    byte[] d = digester.digestFinal();
    digester.reset();
    return d;
  }

  void reset() {
    digester.reset();
  }
}
