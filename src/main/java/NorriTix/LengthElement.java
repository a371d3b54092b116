package NorriTix;

/**
 * FilterChain's length: any ASN.1 element, kept as read.
 */
class LengthElement extends Asn1Field {
}
