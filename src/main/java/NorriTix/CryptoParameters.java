package NorriTix;

/**
 * An AlgorithmIdentifier (see CryptoParametersBase).
 */
class CryptoParameters extends CryptoParametersBase {
}
