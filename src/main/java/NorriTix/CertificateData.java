package NorriTix;

/**
 * An X.509 Certificate: SEQUENCE { tbsCertificate (info), signatureAlgorithm, signature }.
 */
class CertificateData extends Asn1TimeBase {
  CertificateInfo info = new CertificateInfo();
  CryptoParametersBase signatureAlgorithm = new CryptoParametersBase();
  Asn1BitString signature = new Asn1BitString();

  CertificateData() {
    tag = 0x30;
  }

  @Override
  protected int decodeBody(byte[] data, int pos) {
    for (Asn1Object field : new Asn1Object[] { info, signatureAlgorithm, signature }) {
      pos = field.decode(data, pos);
      if (!field.decoded) {
        return pos;
      }
    }
    return finishDecode(data, pos);
  }

  @Override
  protected void encodeBody(DerWriter out) {
    DerOutput body = new DerOutput();
    info.encodeTo(body);
    signatureAlgorithm.encode(body);
    signature.encode(body);
    body.wrap(tag);
    out.write(body.toByteArray());
  }
}
