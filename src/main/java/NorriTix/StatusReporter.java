package NorriTix;

class StatusReporter extends ListingBase implements ProgressHandler
{

    private StatusSource listener2;

    public StatusReporter(ListingContext connection)
    {
        super(connection);
    }

    public void setListener2(StatusSource listener2)
    {
        this.listener2 = listener2;
    }

    /**
     * Returns true only when listener2 is set and not disabled.
     */
    @Override
    protected boolean isSuppressed()
    {
        return listener2 != null && !listener2.isDisabled();
    }

    /**
     * Reports only when a listener and listener2 are present. It passes whether count equals 1 and shows number
     * through listener2's display conversion.
     */
    @Override
    public void onProgress(String name, String path, int count, long number, long processed, long data, String ptr, String type, String user, int processedParts)
    {
        if (listener != null && listener2 != null)
        {
            listener.onEntry(name, count == 1, data,
                       listener2.toDisplayValue(number), "");
        }
    }
}
