package NorriTix;

/**
 * Any ASN.1 element (see Asn1Field), as CompositeField names its members.
 */
class Asn1Value extends Asn1Field {
}
