/*
 * File-transfer adapter over StorageEntry, StorageFolder and HttpMessage types, built on a
 * ListingContext.
 */
package NorriTix;

class DefaultAdapter  extends AbstractFileTransfer<StorageEntry, StorageFolder, HttpMessage> implements TransferAdapter
{
    public DefaultAdapter(ListingContext connection) {
        super(connection);
    }


}
