package NorriTix;

/**
 * FilterChain's checksum: any ASN.1 element, kept as read.
 */
class ChecksumElement extends Asn1Field {
}
