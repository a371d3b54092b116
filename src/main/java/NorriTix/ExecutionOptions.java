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

    ColumnInfo[] getColumns() throws Exception;

    Object getObject(int ordinal) throws Exception;

    Object getObjectAs(int ordinal, int sqlType) throws Exception;

    /**
     * The value as the SQL type given (12 for text, 4 for an integer), as getObjectAs reads it.
     */
    default Object getValue(int ordinal, int sqlType) throws Exception {
        return getObjectAs(ordinal, sqlType);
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
