/*
 * Source event built with the value -99, holding a long counter that increment raises by one.
 */
package NorriTix;

class RowCounter extends SourceEvent {
    private long rowCount = 0;

    public RowCounter(Object source) {
        super(source, -99);
    }

    public void increment() {
        rowCount++;
    }

    public long getCount() {
        return rowCount;
    }
}
