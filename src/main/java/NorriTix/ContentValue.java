package NorriTix;

/**
 * A certificate bag's value: the OCTET STRING holding the certificate's DER, kept as read.
 */
class ContentValue extends Asn1Field {
}
