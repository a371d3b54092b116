package NorriTix;

/**
 * TaggedStructEncoder's optional [0] flags: any ASN.1 element, kept as read.
 */
class FlagsBlock extends Asn1OptionalField {
}
