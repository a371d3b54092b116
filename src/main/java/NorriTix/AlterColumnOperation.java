/*
 * Builds ALTER_COLUMN request options for the given columns, all three flags false.
 */
package NorriTix;

public final class AlterColumnOperation extends AbstractRequestOptions {
    public AlterColumnOperation(ColumnDefList<ColumnDef2> columns) {
        super(TableAlterType.ALTER_COLUMN, columns, false, false, false);
    }
}
