package NorriTix;

/**
 * The process-wide crypto options (CryptoSettings) under the name some classes use.
 */
class CryptoContext extends CryptoSettings {
}
