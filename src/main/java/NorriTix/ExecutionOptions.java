package NorriTix;

/**
 * The rows a statement gives: a cursor over them and the columns that describe them. Columns and
 * values are addressed by ordinal from 0; a value comes as the Java object of the column's SQL
 * type, or converted to another type with getObjectAs.
 */
public interface ExecutionOptions {
    boolean next() throws Exception;

    /**
     * Moves back one row, where the rows allow it.
     */
    default boolean previous() throws Exception {
        return false;
    }

    /**
     * Moves to the row of the 0-based index, where the rows allow it.
     */
    default boolean absolute(int row) throws Exception {
        return false;
    }

    void close() throws Exception;

    /**
     * The columns; a result that gives them as getColumnMetadata holds ColumnInfos there.
     */
    default ColumnInfo[] getColumns() throws Exception {
        ColumnMetadata[] columns = getColumnMetadata();
        return columns == null ? null : java.util.Arrays.copyOf(columns, columns.length, ColumnInfo[].class);
    }

    Object getObject(int ordinal) throws Exception;

    /**
     * The value converted to the SQL type given, as ValueConverter converts it.
     */
    default Object getObjectAs(int ordinal, int sqlType) throws Exception {
        return ValueConverter.INSTANCE.convert(getObject(ordinal), sqlType, 0, null);
    }

    /**
     * The value as the SQL type given (12 for text, 4 for an integer), as getObjectAs reads it.
     */
    default Object getValue(int ordinal, int sqlType) throws Exception {
        return getObjectAs(ordinal, sqlType);
    }

    /**
     * Moves on past the rows given; false once the rows run out.
     */
    default boolean skip(int rows) throws Exception {
        boolean more = true;
        for (int i = 0; i < rows && more; i++) {
            more = next();
        }
        return more;
    }

    /**
     * The value at a row before (negative) or after the current one, where the rows keep it;
     * rows that keep only the current one give null for another.
     */
    default Object getObjectAt(int ordinal, int rowOffset) throws Exception {
        return rowOffset == 0 ? getObject(ordinal) : null;
    }

    /**
     * The position of the current row from 0, or -1 when the rows do not count it.
     */
    default int getPosition() throws Exception {
        return -1;
    }

    /**
     * The columns as getColumns gives them; a result gives the one or the other.
     */
    default ColumnMetadata[] getColumnMetadata() throws Exception {
        return getColumns();
    }

    /**
     * The rows a statement changed, or -1 for the rows of a query.
     */
    default int getUpdateCount() throws Exception {
        return -1;
    }

    /**
     * Whether the option flags given are set on the rows; rows with no options have none.
     */
    default boolean isEnabled(int flags) throws Exception {
        return false;
    }

    /**
     * The options the rows are fetched with and the limit on them, where the rows take them; rows
     * read in full as they come take neither.
     */
    default void setOptions(FetchOptions options) {
    }

    default void setLimit(RowLimit limit) {
    }

    default boolean isNull(int ordinal) throws Exception {
        return getObject(ordinal) == null;
    }

    /**
     * Whether the last value read was null, where the rows keep track of it.
     */
    default boolean wasNull() throws Exception {
        return false;
    }

    default boolean isEmpty() throws Exception {
        return false;
    }

    default int getFetchSize() {
        return 0;
    }

    /**
     * The number of rows, or -1 when it is not known before they are read.
     */
    default int getRowCount() throws Exception {
        return -1;
    }

    default void setListener(ExecutionListener listener) {
    }
}
