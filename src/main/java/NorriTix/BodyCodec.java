package NorriTix;

/**
 * CompositeCodec's body: any ASN.1 element, kept as read.
 */
class BodyCodec extends Asn1Field {
}
