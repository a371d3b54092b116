package NorriTix;

/**
 * A certificate's TBSCertificate (see TaggedAttributeSet), its names as subject and issuer.
 */
class CertificateInfo extends TaggedAttributeSet {
  final DistinguishedName subject = subjectField;
  final DistinguishedName issuer = issuerField;
}
