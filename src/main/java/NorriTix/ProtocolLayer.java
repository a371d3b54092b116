package NorriTix;

/**
 * The protocol layer of a connection chain. The engine runs in process and speaks no wire protocol
 * to its tables, so it hands every call on as it is.
 */
public class ProtocolLayer extends ConnectionLayer {
    public ProtocolLayer(ConnectionProperties settings, DbConnection inner) throws Exception {
        super(settings, inner);
    }
}
