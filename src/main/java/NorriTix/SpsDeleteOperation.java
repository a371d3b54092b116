/*
 * Routes a single delete to DeleteListItemOperation, or passes collected items to batch handling.
 * exec first initializes from the context and takes the list name or ID from the query's table.
 * When processBatch reports batch mode, the attribute sets that fireItem added to pendingItems go
 * to handleBatchResults. Otherwise exec looks up the list's internal table name and takes the item
 * id from the item's key attribute before the call.
 */
package NorriTix;

import java.util.Iterator;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class SpsDeleteOperation extends SharePointBatchBase implements RSBCallback, RSBOperation {
	@Override
	public void exec(RSBContext context) throws RSBException {
		initialize(context);
		String operationName="spsDelete";
        String itemId = ""; 
       
		String strListNameOrID = query.getStatement().getTable().getTableName();
		
		String strTableName = null;
		if (itemId == null || strListNameOrID == null)
			throw LocalizedMessages.newException("Delete", "The list must be specified.", new Object[0]);
		if (!this.processBatch(operationName, this)) {
			try {
				StreamedTableFinder streamedTableFinder = new StreamedTableFinder(connection.getTables(null, null, null));
				if (streamedTableFinder.hasTable(strListNameOrID)) {
					// When the list is not found, strTableName stays null and is passed on as the
					// list attribute.
					strTableName = streamedTableFinder.getTableProperty(strListNameOrID, "internaltablename");
					StringUtils.defaultIfEmpty(streamedTableFinder.getTableProperty(strListNameOrID, "basetemplate"), "");
				} 
			} catch (Exception exception) {
				throw LocalizedMessages.newException("SharePoint Exception", StringUtils.describe(exception), new Object[0]);
			} 
			try {
				// Only the first column with isSigned true is checked. The item attribute named by
				// that column's remarks becomes the item id; if it is absent, an exception is
				// thrown, and the catch below wraps it again.
				Iterator<ColumnInfo> iterator = java.util.Arrays.asList(AppAttributeUtil.getColumns(connection, null, null, strListNameOrID)).iterator();
				while (iterator.hasNext()) {
					ColumnInfo columnInfo = iterator.next();
					String str = columnInfo.getRemarks();
					if (!columnInfo.isSigned())
						continue; 
					if (item.getAttr(str) != null) {
						itemId = item.getAttr(str);
						break;
					} 
					throw LocalizedMessages.newException("SharePoint Exception", "Specify the {0} to delete data from {1}.", new Object[] { str, strListNameOrID });
				} 
			} catch (Exception exception) {
				throw LocalizedMessages.newException("SharePoint Exception", StringUtils.describe(exception), new Object[0]);
			} 
			// The item id, the optional fileref input and the list name are stored on the item.
			// The item is then passed on through a cast of context to SessionContextWrapper, so
			// context must be that type or a ClassCastException follows.
			item.setAttr("itemid", itemId);
			if (!StringUtils.isNullOrEmpty(context.getInput("fileref")))
				item.setAttr("fileref", context.getInput("fileref")); 
			item.setAttr("list", strTableName);
			((SessionContextWrapper)context).call(new DeleteListItemOperation(), item);
		} else {
			handleBatchResults(pendingItems);
		} 
	}
	@Override
	public void fireItem(RSBItem item) {
		ItemImpl itemImpl = (ItemImpl)item;
		AttributeSet attributeSet = itemImpl.getAttributes();
		pendingItems.add(attributeSet);
	}
    @Override
    public String info() {
        return "";
    }
}
