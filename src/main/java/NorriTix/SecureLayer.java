package NorriTix;

/**
 * The secure layer of a connection chain, for direct connections only. The engine's connection
 * runs in process with nothing to encrypt, so it hands every call on as it is.
 */
public class SecureLayer extends ConnectionLayer {
    public SecureLayer(ConnectionProperties settings, DbConnection inner) throws Exception {
        super(settings, inner);
    }
}
