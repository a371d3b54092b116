package NorriTix;

/**
 * Any ASN.1 element (see Asn1Field), as some structures name their members.
 */
class Asn1Element extends Asn1Field {
}
