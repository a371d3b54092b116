package NorriTix;

import java.util.Calendar;
import java.util.Vector;

/**
 * Polls a shared queue and processes the queued items in bursts. When the queue is empty the
 * worker waits 100ms before checking again; it ends once no items arrived for two seconds or
 * after it was stopped.
 */
abstract class PollingWorker implements Runnable {
    private static final int TIMEOUT_MILLIS = 2000;

    /**
     * Static: one object shared by every worker.
     */
    protected static Object lock = new Object();
    protected String label;
    private String name;
    private boolean stopped;
    private Vector queue;

    public PollingWorker(String name, String label, Vector queue) {
        this.name = name;
        this.label = label;
        this.queue = queue;
        this.stopped = false;
    }

    @Override
    public void run() {
        // Reset so a stopped worker can run again.
        this.stopped = false;

        // Without a label the worker marks itself stopped and returns without calling open.
        if (StringUtils.isNullOrEmpty(this.label)) {
            this.stopped = true;
            return;
        }

        try {

            this.open();

            // The worker ends once 2000 ms pass with an empty queue; each non-empty batch pushes
            // the deadline out again.
            long lastTime = PollingWorker.now() + PollingWorker.TIMEOUT_MILLIS;
            boolean lastRequested = false;

            Vector copy;

            for (; ; ) {
                // A stop seen here allows one more full drain of the queue before the loop exits
                // below.
                if (this.stopped) lastRequested = true;

                // Take everything queued so far.
                synchronized (this.queue) {
                    // Copy and clear under the queue monitor, then process outside it, so
                    // producers are not blocked while items are handled.
                    copy = (Vector) this.queue.clone();
                    this.queue.clear();
                }

                int count = copy.size();

                // No activity; and the timeout has expired.
                if (PollingWorker.now() > lastTime && count == 0) break;

                for (int i = 0; i < count; i++) {
                    CodedMessage msg = (CodedMessage) copy.get(i);
                    // The flag is true only for the last item of each batch.
                    this.process(msg.getCode(), msg.getMessage(), i == (count - 1));
                }

                synchronized (this.queue) {
                    // Stop only after a full pass made since the stop request.
                    if (this.stopped && lastRequested) break;

                    // if there's no data, then we can wait.
                    if (count == 0) {
                        // wait releases the queue monitor; a notify on the queue wakes the worker
                        // before 100 ms.
                        PollingWorker.waitFor(this.queue, 100);
                    } else {
                        // data was present; extend the timeout again.
                        lastTime = PollingWorker.now() + PollingWorker.TIMEOUT_MILLIS;
                    }
                }
            }
        } catch (Exception ie) {
            throw new RuntimeException(ie);
        } finally {
            // Release resources once the loop ends.
            try {
                this.close();
                // If close throws, stopped keeps its previous value.
                this.stopped = true;
            } catch (Exception ke) {

            }
        }

    }

    public void stop() {
        this.stopped = true;
    }

    public boolean isStopped() {
        return this.stopped;
    }

    /**
     * Interfaces that derive should implement methods that can initialize resources.
     */
    protected abstract void open() throws Exception;

    protected abstract void process(int idx, String str, boolean flag) throws Exception;

    protected abstract void close() throws Exception;

    protected String getLabel() {
        return this.label;
    }

    private static void waitFor(Object obj, int timeout) {
        try {
            obj.wait(timeout);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(ie);
        }
    }

    /**
     * Wall-clock time, so a system clock change shifts the idle deadline.
     */
    private static long now() {
        Calendar now = Calendar.getInstance();
        return now.getTimeInMillis();

    }
}
