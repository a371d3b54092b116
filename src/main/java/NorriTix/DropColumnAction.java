/*
 * Builds alter-table options that drop the given column definitions, passing cascade through.
 */
package NorriTix;

public final class DropColumnAction extends AbstractRequestOptions {
	public DropColumnAction(ColumnDefList<ColumnDef2> columnDefList, final boolean cascade) {
		super(TableAlterType.DROP_COLUMN, columnDefList, false, true, cascade);
	}
}
