package NorriTix;

/**
 * FilterChain's header: any ASN.1 element, kept as read.
 */
class HeaderElement extends Asn1Field {
}
