package NorriTix;

/**
 * A SET OF (or SEQUENCE OF) elements (see Asn1Collection).
 */
public class AbstractAsn1SetOf extends Asn1Collection {
}
