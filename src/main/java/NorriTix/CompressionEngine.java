package NorriTix;

/**
 * An engine that compresses a codec's data.
 */
interface CompressionEngine {
}
