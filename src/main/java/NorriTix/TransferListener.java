/*
 * Callback pair in which each method receives a TransferBatch and may throw any exception.
 */
package NorriTix;

public interface TransferListener
{
   void onItem(TransferBatch responses) throws Exception;
   void onDone(TransferBatch responses) throws Exception;
}
