package NorriTix;

/**
 * FilterChain's optional scrambler: any ASN.1 element, kept as read.
 */
class ScramblerElement extends Asn1OptionalField {
}
