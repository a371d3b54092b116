/*
 * Turns CSV parser callbacks into rows and pushes them as output items of an RSBContext. Use parse
 * for one whole string, or init, then feed for each chunk, then finish, which flushes the
 * remaining rows. Fields arrive through onMessage and each row ends with onComplete. If no key
 * index was supplied, the first row becomes the header, mapping names to positions. An error
 * raised inside onComplete is stored and thrown at the next feed, finish or getItems.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class CsvHandler implements ArchiveListener {

    private RSBContext context;
    private Exception error;
    private Vector<Object> currentRow = new Vector<Object>();
    private Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    /**
     * Maps header text to column position; with a duplicate header name the later position wins,
     * because put overwrites the earlier one.
     */
    private HashMap keyIndex;
    private CsvParser parser;
    private ArrayList<RSBItem> items = null;
    public static int MODE_RAW = 0;
    public static int MODE_TRIM = 1;
    public static int MODE_REPLACE = 2;
    private String lineSeparator = "\r\n";
    private int mode = MODE_RAW;
    /**
     * Rows are flushed early once exactly this many are held; the default of -1 never matches a
     * size after an add, so every row waits for finish.
     */
    private int batchSize = -1;
    private boolean emptyRows = false;
    private boolean headerRead = false;

    public CsvHandler(RSBContext context) throws RSBException {
        if (context == null) {
            throw new RSBException("CSVHandler", "The context must be specified for CSVHandler to create items.");
        }

        this.context = context;
    }

    public void parse(String value) throws RSBException {
        parse(value, null);
    }

    public void parse(String value, HashMap keyIndex) throws RSBException {
        init(keyIndex);
        feed(value.toCharArray());
        finish();
    }

    public void init(HashMap keyIndex) {
        setKeyIndex(keyIndex);
        parser = new CsvParser(this);
    }

    public void feed(char[] buffer) throws RSBException {
        checkError();

        try {
            parser.parse(buffer);
        } catch (Exception ex) {
            throw new RSBException("CSVHandler", StringUtils.describe(ex));
        }
    }

    /**
     * A stored error is raised before any rows are pushed. Pending rows are flushed after the
     * parser finishes.
     */
    public void finish() throws RSBException {
        try {
            checkError();
            parser.finish();
            checkError();
            flushRows();
        } catch (Exception ex) {
            if (ex instanceof RSBException) {
                throw (RSBException) ex;
            }
            throw new RSBException("", StringUtils.describe(ex));
        }
    }

    public void setBatchSize(int value) {
        batchSize = value;
    }

    public void setKeyIndex(HashMap keyIndex) {
        this.keyIndex = keyIndex;
        // A non-empty map means the names are already known, so the first parsed row is treated as
        // data.
        headerRead =  this.keyIndex != null && this.keyIndex.size() > 0;
    }

    public void setEmptyRows(boolean value) {
        emptyRows = value;
    }

    public void setLineSeparator(String value) {
        lineSeparator = value;
    }

    public void setMode(int value) {
        mode = value;
    }

    public ArrayList<RSBItem> getItems() throws RSBException {
        // Items are built from the rows not yet flushed and cached after the first non-empty
        // build; finish empties rows, so calling this after finish yields no items unless it
        // already held some.
        if (items == null || items.size() <= 0) {
            checkError();
            items = new ArrayList<RSBItem>();

            for (int i = 0; i < rows.size(); ++i) {
                RSBItem cur = context.createItem();
                cur.useVectorItem(true);
                cur.setKeyIndex(keyIndex);
                cur.setValues(rows.get(i));
                items.add(cur);					
            }
        }

        return items;
    }

    private void checkError() throws RSBException {
        if (error != null) {
            if (error instanceof RSBException) {
                throw (RSBException) error;
            } else {
                // A stored non-RSB error is wrapped before being thrown.
                throw new RSBException("CSV parsing error.", StringUtils.describe(error));
            }
        }
    }

    private void flushRows() throws RSBException {
        for (int i = 0; i < rows.size(); ++i) {
            RSBItem cur = context.getOutputItem();
            cur.useVectorItem(true);
            cur.setKeyIndex(keyIndex);
            cur.setValues(rows.get(i));
            context.pushItem();
        }

        rows = new Vector<Vector<Object>>();
    }

    @Override
    public void onMessage(String value) {
        // Field transforms apply only to data rows; header fields are stored unchanged. A mode
        // other than the three constants adds nothing for the field.
        if(headerRead) {
            if (mode == MODE_RAW) {
                currentRow.add(value);
            } else if (mode == MODE_TRIM) {
                // TRIM removes every line separator and then trims; REPLACE turns each separator
                // into a comma.
                currentRow.add(StringUtils.trim(StringUtils.replace(value, lineSeparator, "")));
            } else if(mode == MODE_REPLACE) {
                currentRow.add(value.replace(lineSeparator, ","));
            } 		
        } else {
            currentRow.add(value);
        }
    }

    @Override
    public void onComplete() {
        try {
            if(!headerRead) {
                // the first row holds the column names
                keyIndex = new HashMap();

                for(int i = 0;i < currentRow.size();i++) {
                    // Each header name maps to its position; for example, "id,name" gives id to 0
                    // and name to 1.
                    keyIndex.put(currentRow.get(i), i);
                }

                context.getOutputItem().useVectorItem(true);
                context.getOutputItem().setKeyIndex(keyIndex);
                headerRead = true;
            } else {
                // An empty row is kept only when emptyRows is set. With batchSize 2, flushes
                // happen after the 2nd, 4th and later even-numbered rows.
                if(currentRow.size() > 0 || emptyRows) {
                    rows.add(currentRow);

                    if (rows.size() == batchSize) {
                        flushRows();
                    }
                }
            }

            // A fresh vector is needed because the finished one is now held in rows.
            currentRow = new Vector<Object>();
        } catch(Exception ex) {
            error = new RSBException("CSVHandler", StringUtils.describe(ex));
        }
    }
}
