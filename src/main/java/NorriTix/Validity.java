package NorriTix;

/**
 * A certificate's validity: SEQUENCE { notBefore Time, notAfter Time }.
 */
class Validity extends Asn1TimeBase {
  Asn1UtcTime notBefore = new Asn1UtcTime();
  Asn1UtcTime notAfter = new Asn1UtcTime();

  Validity() {
    tag = 0x30;
  }

  @Override
  protected int decodeBody(byte[] data, int pos) {
    pos = notBefore.decode(data, pos);
    if (!notBefore.decoded) {
      return pos;
    }
    pos = notAfter.decode(data, pos);
    if (!notAfter.decoded) {
      return pos;
    }
    return finishDecode(data, pos);
  }

  @Override
  protected void encodeBody(DerWriter out) {
    DerOutput body = new DerOutput();
    notBefore.writeTo(body);
    notAfter.writeTo(body);
    body.wrap(tag);
    out.write(body.toByteArray());
  }
}
