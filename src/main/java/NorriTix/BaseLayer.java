package NorriTix;

/**
 * The innermost layer of a connection chain, made directly: it wraps no layer but the engine's
 * connection to the tables of the connection's properties (ConnectionProperties.getConnection),
 * where it gives one.
 */
public class BaseLayer extends ConnectionLayer {
    public BaseLayer(ConnectionProperties settings, DbConnection inner) throws Exception {
        super(settings, inner);
    }

    @Override
    public void initialize() throws Exception {
        super.initialize();
        if (wrapped == null && session.getEngine() != null) {
            wrapped = session.getConnection();
        }
    }
}
