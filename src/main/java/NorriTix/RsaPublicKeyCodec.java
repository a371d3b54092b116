package NorriTix;

/**
 * An RSA public key: SEQUENCE { modulus INTEGER, publicExponent INTEGER }.
 */
class RsaPublicKeyCodec extends Asn1TimeBase {
  IntegerField modulus = new IntegerField();
  IntegerField exponent = new IntegerField();

  RsaPublicKeyCodec() {
    tag = 0x30;
  }

  @Override
  protected int decodeBody(byte[] data, int pos) {
    pos = modulus.decode(data, pos);
    if (!modulus.decoded) {
      return pos;
    }
    pos = exponent.decode(data, pos);
    if (!exponent.decoded) {
      return pos;
    }
    return finishDecode(data, pos);
  }

  @Override
  protected void encodeBody(DerWriter out) {
    DerWriter body = new DerWriter();
    modulus.encode(body);
    exponent.encode(body);
    body.wrap(tag);
    out.write(body.toByteArray());
  }
}
