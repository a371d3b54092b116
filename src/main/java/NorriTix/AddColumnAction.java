package NorriTix;

/**
 * ALTER TABLE ... ADD [COLUMN] followed by the column definitions.
 */
public final class AddColumnAction extends AbstractRequestOptions {
    public AddColumnAction(ColumnDefList<ColumnDef2> columns, boolean silent, boolean strict) {
        super(TableAlterType.ADD_COLUMN, columns, silent, false, strict);
    }
}
