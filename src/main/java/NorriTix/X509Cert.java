package NorriTix;

/**
 * An X.509 certificate as read: its structure (certificate) and its DER (encoded).
 */
class X509Cert extends Asn1TimeBase {
  CertificateData certificate = new CertificateData();
  byte[] encoded = new byte[0];

  /**
   * The certificate of the DER; ArchiveException 270 when it is not one.
   */
  static X509Cert of(byte[] der) {
    X509Cert cert = new X509Cert();
    cert.parse(der, 0);
    if (!cert.decoded) {
      throw new ArchiveException(270, "The data is not a DER certificate.");
    }
    return cert;
  }

  @Override
  protected int parse(byte[] data, int pos) {
    int end = certificate.parse(data, pos);
    decoded = complete = finished = done = present = certificate.decoded;
    if (decoded) {
      encoded = java.util.Arrays.copyOfRange(data, pos, end);
    }
    return end;
  }

  @Override
  protected void encodeBody(DerWriter out) {
    certificate.encode(out);
  }
}
