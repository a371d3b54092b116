package NorriTix;

/**
 * Wrapper around a ConnectionSettings2; execute runs a MetadataOption request through it.
 */
public interface ConnectionHolder2 {
    void close();

    /**
     * @return The connection that is held by this wrapper.
     */
    ConnectionSettings2 getConnection();

    Object execute(MetadataOption option);
}
