package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

/**
 * ContextLifecycle defines methods to respond to the start and stop
 * of a context.
 */
public interface ContextLifecycle
{
    /**
     * Called when the context has started.
     * @throws RSBException
     */
    public void onStart(RSBContext context) throws RSBException;

    /**
     * Called when the context is stopping.
     * @throws RSBException
     */
    public void onStop(RSBContext context) throws RSBException;
}
