/*
 * Callback receiving one ItemRecord per call; process may throw any exception.
 */
package NorriTix;

public interface ItemCallback
{
    void process(final ItemRecord record) throws Exception;
}
