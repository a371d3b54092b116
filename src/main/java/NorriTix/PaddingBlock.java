package NorriTix;

/**
 * TaggedStructEncoder's padding: any ASN.1 element, kept as read.
 */
class PaddingBlock extends Asn1Field {
}
