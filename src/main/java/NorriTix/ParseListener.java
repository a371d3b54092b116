package NorriTix;

/**
 * A listener of a document parser; DataListener is the one of typed events and raw bytes.
 */
public interface ParseListener {
}
