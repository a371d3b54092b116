package NorriTix;

/**
 * Any ASN.1 element, kept as read and written back as it was.
 */
public class Asn1Field extends Asn1TimeBase {
}
