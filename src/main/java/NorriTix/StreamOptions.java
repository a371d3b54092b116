package NorriTix;

/**
 * The options of the output a StreamWriter writes to (WriterOutputStream).
 */
class StreamOptions {
}
