package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Reads the schema of a table from its rows: begin before the first row, then for each row onRow
 * and readAttributes while continueScan holds, and finish after the last.
 */
public abstract class SchemaCallback {
    /** Whether the rows scanned are pushed on as well. */
    protected final boolean pushRows;
    /** Whether the attributes of each row are read. */
    protected final boolean readRows;

    public SchemaCallback(boolean pushRows, boolean readRows) {
        this.pushRows = pushRows;
        this.readRows = readRows;
    }

    public abstract void begin(RSBContext context) throws RSBException;

    public abstract void onRow(RSBItem item) throws RSBException;

    public abstract void readAttributes(RSBItem item) throws RSBException;

    /**
     * True while more rows are wanted.
     */
    public abstract boolean continueScan();

    public abstract void finish(RSBContext context) throws RSBException;
}
