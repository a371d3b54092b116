package NorriTix;

/**
 * An AlgorithmIdentifier: the algorithm's OBJECT IDENTIFIER (algorithm) and its optional
 * parameters (see PssSignatureParser).
 */
class CryptoParametersBase extends PssSignatureParser {
}
