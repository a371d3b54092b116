package NorriTix;

/**
 * A key or value of CompositeKeyCodec: any ASN.1 element, kept as read.
 */
class ElementCodec extends Asn1Field {
}
