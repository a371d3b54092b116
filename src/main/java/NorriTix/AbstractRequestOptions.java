/*
 * Holds the shared settings of a table-alter DDL action: the alter type, a column definition list
 * and three flags. The type and flags are fixed at construction; only the column list can be
 * replaced afterwards, through setItems.
 */
package NorriTix;

public abstract class AbstractRequestOptions extends DdlAction {
	protected final TableAlterType source;
	protected final boolean silent;
	protected final boolean lazy;
	protected final boolean strict;
	protected ColumnDefList<ColumnDef2> items;

	protected AbstractRequestOptions(TableAlterType source, ColumnDefList<ColumnDef2> items, boolean silent, boolean lazy, boolean strict) {
		this.source = source;
		this.items = items;
		this.silent = silent;
		this.lazy = lazy;
		this.strict = strict;
	}

	/**
	 * Defaults to an empty column list with silent, lazy and strict all false.
	 */
	protected AbstractRequestOptions(TableAlterType source) {
		this(source, new ColumnDefList<ColumnDef2>(), false, false, false);
	}

	public ColumnDefList<ColumnDef2> getItems() {
		return items;
	}

	public boolean isSilent() {
		return silent;
	}

	public boolean isStrict() {
		return strict;
	}

	public boolean isLazy() {
		return lazy;
	}

	public TableAlterType getSource() {
		return source;
	}

	public void setItems(ColumnDefList<ColumnDef2> items) {
		this.items = items;
	}
}
