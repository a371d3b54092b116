package NorriTix;

/**
 * Two listeners of a transfer, the first ahead of the second.
 */
public class CompositeTransferListener implements TransferListener {
    private final TransferListener first;
    private final TransferListener second;

    public CompositeTransferListener(TransferListener first, TransferListener second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onItem(TransferBatch responses) throws Exception {
        first.onItem(responses);
        second.onItem(responses);
    }

    @Override
    public void onDone(TransferBatch responses) throws Exception {
        first.onDone(responses);
        second.onDone(responses);
    }
}
