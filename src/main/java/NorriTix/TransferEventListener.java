/*
 * Listing listener that forwards each record to the context's listener unless the transfer session
 * is silent. It reports itself suppressed while a set session is inactive.
 */
package NorriTix;

class TransferEventListener extends ListingBase implements RecordListener {
    private TransferSession connection;

    public TransferEventListener(ListingContext ctx) {
        super(ctx);
    }

    @Override
    protected boolean isSuppressed() {
        // With no session set, nothing is suppressed.
        return connection != null && !connection.isActive();
    }

    public void setConnection(TransferSession connection) {
        this.connection = connection;
    }

    @Override
    public void onRecord(String tableName, String name, String desc, int nodepath, String table, String user, long i, String datas, String image, String childXmls, boolean tag, String xmlOrData) {
        // A nodepath of 1 is passed on as true; the record number is passed through, and the other
        // record fields are dropped.
        if (listener != null && (connection == null || !connection.silent))
            listener.onEntry(name, (nodepath == 1), i, user, "");
    }

}
