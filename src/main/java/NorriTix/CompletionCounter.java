/*
 * Counts finished requests as a RequestListener. Both completions and failures increment an atomic
 * counter, and a failure also stores its exception. Begin, end and abort events are ignored.
 */
package NorriTix;

import java.util.concurrent.atomic.AtomicInteger;

class CompletionCounter implements RequestListener
{
    private final AtomicInteger count = new AtomicInteger(0);

    private Exception error;

    @Override
    public void onBegin(ValueHolder callback)
    {
    }

    @Override
    public void onEnd(ValueHolder callback)
    {
    }

    @Override
    public void onAbort(ValueHolder callback)
    {
    }

    @Override
    public void onRequestBegin(ValueHolder callback,
            Encodable request)
    {
    }

    @Override
    public void onRequestDone(ValueHolder callback,
            Encodable request)
    {
        count.incrementAndGet();
    }

    @Override
    public void onRequestFailed(ValueHolder callback, Encodable request,
            Exception error)
    {
        count.incrementAndGet();
        // Replaces any earlier error, so getError reports only the most recent failure.
        this.error = error;
    }

    public Exception getError()
    {
        return this.error;
    }

    public int getCount()
    {
        return this.count.get();
    }
}
