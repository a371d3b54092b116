package NorriTix;

/**
 * An algorithm's OBJECT IDENTIFIER (see Asn1Oid).
 */
class AlgorithmIdentifier extends Asn1Oid {
}
