/*
 * Item writer that adds each written item's attributes as a row to a result table, looked up from
 * the "connection" object and the "transform:tableName" input. open must run before writeItem
 * because it sets the table. isEmpty stays true until the first write.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class TableWriteOperation extends ItemWriterBase {
	protected ResultCollector table;
	protected String tableName;
	protected boolean written;

	public TableWriteOperation() {
		written = false;
	}

	@Override
	public void open(RSBContext context) throws RSBException {
		tableName = context.getInput("transform:tableName");
		table = AppAttributeUtil.getTable((ConnectionProperties) context.getObject("connection"), tableName);
	}

	@Override
	public void writeItem(RSBItem item) throws RSBException {
		AppAttributeUtil.addRow(item.getKeyIndex(), table, "other:internalname");
		written = true;
	}

	@Override
	public boolean isEmpty() {
		return !written;
	}
}
