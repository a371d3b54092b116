package NorriTix;

/**
 * The signer of a PKCS#7 bundle: the certificate that signs.
 */
class CertSigner {
  final X509Cert certificate;

  CertSigner(X509Cert certificate) {
    this.certificate = certificate;
  }
}
