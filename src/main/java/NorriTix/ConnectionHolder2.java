package NorriTix;

/**
 * Wrapper around a ConnectionProperties; execute runs a MetadataOption request through it.
 */
public interface ConnectionHolder2 {
    void close();

    /**
     * @return The connection that is held by this wrapper.
     */
    ConnectionProperties getConnection();

    Object execute(MetadataOption option);
}
