package NorriTix;

/**
 * One page of rows that can be read from any row on: the rows from the offset (the index of a
 * row, from 0), at most as many as the page holds.
 */
public class PagedResultSet implements ExecutionOptions {
    private final DateContext context;
    private final PagingInfo paging;
    private final PageableResultSet rows;
    private int offset;
    private int read;
    private boolean started;
    private boolean done;

    public PagedResultSet(DateContext context, PagingInfo paging, PageableResultSet rows) {
        this.context = context;
        this.paging = paging;
        this.rows = rows;
    }

    public DateContext getContext() {
        return context;
    }

    /**
     * The first row of the page; a negative offset is the first row.
     */
    public void setOffset(int offset) {
        this.offset = Math.max(0, offset);
    }

    @Override
    public boolean next() throws Exception {
        int size = paging == null ? 0 : paging.getPageSize();
        if (done || (size > 0 && read >= size)) {
            done = true;
            return false;
        }
        boolean on = started ? rows.next() : rows.absolute(offset);
        started = true;
        if (!on) {
            done = true;
            return false;
        }
        read++;
        return true;
    }

    @Override
    public void close() throws Exception {
        done = true;
        rows.close();
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        return rows.getColumns();
    }

    @Override
    public Object getObject(int ordinal) throws Exception {
        return rows.getObject(ordinal);
    }

    @Override
    public Object getObjectAs(int ordinal, int sqlType) throws Exception {
        return rows.getObjectAs(ordinal, sqlType);
    }

    @Override
    public boolean wasNull() throws Exception {
        return rows.wasNull();
    }
}
