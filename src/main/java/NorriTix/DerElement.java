package NorriTix;

/**
 * An ASN.1 element (see Asn1Object), as some structures name it.
 */
public class DerElement extends Asn1TimeBase {
}
