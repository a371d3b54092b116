/*
 * Runs child counting tasks in array order and sums their counts. total is never reset, so a
 * second run adds to the first; if a child throws, the loop stops and total holds only the counts
 * of the children already finished.
 */
package NorriTix;

final class CompositeCounter implements CountingTask {
    private final CountingTask[] children;
    private long total;

    public CompositeCounter(CountingTask[] children) {
        this.children = children;
        total = 0;
    }

    @Override
    public void run() throws RuntimeException {
        for (CountingTask c : children) {
            c.run();
            total += c.getCount();
        }
    }

    @Override
    public long getCount() {
        return total;
    }
}
