package NorriTix;

/**
 * A PKCS#7 ContentInfo: SEQUENCE { contentType, [0] EXPLICIT content }. root is the [0] field; its
 * value is the SignedData of signed data (1.2.840.113549.1.7.2), else any element.
 */
class Asn1Document {
  Asn1Oid contentType = new Asn1Oid();
  ContextTaggedField root = new ContextTaggedField(0xA0);

  /**
   * Reads the document; ArchiveException 271 when it is not one.
   */
  void decode(byte[] data) {
    Asn1Object info = new Asn1Object();
    info.parse(data, 0);
    int pos = info.decoded ? contentType.parse(data, info.headerLength) : 0;
    if (contentType.decoded) {
      root.decodeWith(data, pos, contentType.oid.equals("1.2.840.113549.1.7.2") ? new SignedData() : new Asn1Object());
    }
    if (!root.decoded) {
      throw new ArchiveException(271, "The data is not a PKCS7 structure.");
    }
  }
}
