package NorriTix;

/**
 * SignedData's digest algorithms (a SET OF AlgorithmIdentifier), kept as read.
 */
class DimensionRecord extends Asn1Field {
}
