package NorriTix;

/**
 * SignedData's certificates: [0] IMPLICIT SET OF Certificate.
 */
class ThumbRecord extends Asn1Collection {
  ThumbRecord() {
    tag = 0xA0;
  }

  @Override
  protected Asn1Object createElement() {
    return new X509Cert();
  }
}
