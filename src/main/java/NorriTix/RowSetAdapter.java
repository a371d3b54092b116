/*
 * Adds nothing to AbstractFileTransfer beyond a constructor that hands the listing context to the
 * superclass.
 */
package NorriTix;

class RowSetAdapter extends AbstractFileTransfer<TransferRequest, ProviderBase, HttpMessage> implements TransferAdapter {
    public RowSetAdapter(ListingContext context) {
        super(context);
    }

}
