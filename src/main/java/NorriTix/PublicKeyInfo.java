package NorriTix;

/**
 * A certificate's SubjectPublicKeyInfo (see KeyInfoBlockCodec).
 */
class PublicKeyInfo extends KeyInfoBlockCodec {
  /**
   * A key the codec does not know (RSASSA-PSS, Ed25519, ...) stays its bit string, as an EC key
   * does, so that its certificate still loads.
   */
  @Override
  protected int readBlock(byte[] block, int offset) {
    try {
      return super.readBlock(block, offset);
    } catch (ArchiveException unknown) {
      publicKeyCodec = parametersCodec;
      return finishDecode(block, offset);
    }
  }
}
