package NorriTix;

class ItemEventForwarder extends ListingBase implements ItemChangeListener {

    private ChangeSource source;

    /**
     * Constructor.
     * 
     * @param context is the adapter context.
     */
    public ItemEventForwarder(final ListingContext context) {
        super(context);
    }

    /**
     * Mutator.
     * 
     * @param source to set.
     */
    public void setSource(final ChangeSource source) {
        this.source = source;
    }

    @Override
    protected boolean isSuppressed() {
        // Suppressed only when a source is set and inactive; with no source, events are not
        // suppressed.
        return source != null && !source.isActive();
    }

    @Override
    public void onItemUpdate(final String itemName, final String schema, final String target, final int rowCount,
            final String groupId, final long category, final String openTime) {
        // With no source set, events pass. The flag is rowCount == 1: 1 gives true, while 0 or 5
        // give false.
        if (listener != null && (this.source == null || !this.source.suspended)) {
            listener.onEntry(itemName, rowCount == 1, category, "", "");
        }
    }

    @Override
    public void onItemEvent(final String itemName, final String schemaName, final String objectName, final int eventType) {
        if (listener != null && (this.source == null || !this.source.suspended)) {
            // Item events always pass true and category 0.
            listener.onEntry(itemName, true, 0, "", "");
        }
    }
}
