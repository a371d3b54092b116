package NorriTix;

/**
 * The rows of a CACHE statement whose DeletionBehavior is SoftDelete: each with one more column,
 * _deleted, false, as rows the source still has are not deleted; GetDeleted sets it true for the
 * rows the source deleted instead of removing them.
 */
public class SoftDeleteResultSet extends DelegatingExecutionOptions {
    public static final String DELETED_COLUMN = "_deleted";

    private ColumnInfo[] columns;

    public SoftDeleteResultSet(ExecutionOptions rows) {
        super(rows);
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        if (columns == null) {
            ColumnInfo[] own = super.getColumns();
            columns = java.util.Arrays.copyOf(own, own.length + 1);
            columns[own.length] = new ColumnFilter(own.length, "", "", "", "", DELETED_COLUMN, DELETED_COLUMN, java.sql.Types.BOOLEAN, 0, 0, 0, 0, false, false,
                    false, true, true, false, false, null, null, null);
        }
        return columns;
    }

    @Override
    public Object getObject(int ordinal) throws Exception {
        return ordinal == getColumns().length - 1 ? Boolean.FALSE : super.getObject(ordinal);
    }

    @Override
    public Object getValue(int ordinal, int sqlType) throws Exception {
        return getObjectAs(ordinal, sqlType);
    }

    @Override
    public boolean isNull(int ordinal) throws Exception {
        return getObject(ordinal) == null;
    }

    @Override
    public Object getObjectAs(int ordinal, int sqlType) throws Exception {
        return ordinal == getColumns().length - 1 ? Boolean.FALSE : delegate.getObjectAs(ordinal, sqlType);
    }
}
