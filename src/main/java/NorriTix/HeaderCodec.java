package NorriTix;

/**
 * CompositeCodec's header: any ASN.1 element, kept as read.
 */
class HeaderCodec extends Asn1Field {
}
