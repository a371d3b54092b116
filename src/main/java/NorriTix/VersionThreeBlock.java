package NorriTix;

/**
 * TaggedStructEncoder's body of version 3: any ASN.1 element, kept as read.
 */
class VersionThreeBlock extends Asn1Field {
}
