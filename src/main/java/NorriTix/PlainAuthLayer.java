package NorriTix;

/**
 * The sign-in layer of a connection chain, added when the provider is configured to use OAuth
 * (UseOAuth). The tables' operations sign in themselves, so it hands every call on as it is;
 * RSBHelper.flushSession resets the session through it.
 */
public class PlainAuthLayer extends ConnectionLayer {
    public PlainAuthLayer(ConnectionProperties settings, DbConnection inner) throws Exception {
        super(settings, inner);
    }
}
