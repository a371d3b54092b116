package NorriTix;

/**
 * TaggedStructEncoder's body of version 1: any ASN.1 element, kept as read.
 */
class VersionOneBlock extends Asn1Field {
}
