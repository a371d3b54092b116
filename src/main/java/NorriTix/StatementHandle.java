package NorriTix;

/**
 * A statement prepared on a connection and held until it is closed. The engine's statements
 * (SequencedSource) are such handles; the caches key their entries by them.
 */
public interface StatementHandle {
    /**
     * Lets go of what the statement holds.
     */
    void close() throws Exception;
}
