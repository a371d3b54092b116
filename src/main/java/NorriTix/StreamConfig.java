package NorriTix;

/**
 * The configuration a StreamWriter is made with.
 */
class StreamConfig {
}
