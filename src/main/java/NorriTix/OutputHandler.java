package NorriTix;

/**
 * The receiver of the outputs an archive's entries are written to, one per entry index.
 */
interface OutputHandler {
}
