package NorriTix;

/**
 * A digest's AlgorithmIdentifier (see CryptoParametersBase).
 */
class DigestAlgorithmParams extends CryptoParametersBase {
}
