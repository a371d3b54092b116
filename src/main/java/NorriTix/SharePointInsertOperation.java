/*
 * Runs an SQL INSERT against a SharePoint list. After initialize, processBatch decides whether the
 * statement is handled as a batch, and in that case the attribute sets collected through fireItem
 * go to handleBatchResults. Otherwise it looks up the list's internal name and turns the INSERT's
 * column names and first-row values into name#, value# and format# attributes on item. It then
 * hands item to AddListItemOperation through the session context.
 */
package NorriTix;

import java.util.Locale;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class SharePointInsertOperation extends SharePointBatchBase implements RSBCallback, RSBOperation {
    @Override
    public void exec(RSBContext context) throws RSBException {
        initialize(context);
        String batchName = "spsInsert";
        String input = context.getInput("id");
        String listName = query.getStatement().getTable().getTableName();
        // Checked before any lookup, so a statement without a table fails at once.
        if (listName == null) {
            throw LocalizedMessages.newException("Insert", "The list in which the item is to be inserted must be specified.", new Object[0]);
        }
        int index = 0;
        // processBatch receives this object as its callback, which is how pendingItems gets
        // filled.
        if (!processBatch(batchName, this)) {
            String tableName = null;
            try {
                StreamedTableFinder finder = new StreamedTableFinder(connection.getTables(null, null, null));
                if (finder.hasTable(listName)) {
                    // tableName stays null when the list is not found among the tables.
                    tableName = finder.getTableProperty(listName, "internaltablename");
                }
            } catch (Exception e) {
                throw LocalizedMessages.newException("SharePoint Exception", StringUtils.describe(e), new Object[0]);
            }
            this.item.setAttr("id", input);
            this.item.setAttr("list", tableName);
            try {
                // Clears name, value and format entries already on the item, so only this insert's
                // columns are sent.
                this.item.clearAttrs("name");
                this.item.clearAttrs("value");
                this.item.clearAttrs("format");
                ColumnInfo[] columns = AppAttributeUtil.getColumns(this.connection, null, null, listName);
                // The INSERT holds its column names and VALUES apart: each name with its value of the first row.
                ColumnDefList columnDefs = new ColumnDefList();
                InsertCommand insert = (InsertCommand) this.query.getStatement();
                // Without VALUES no pairs are built, so no column gets a value and none is sent.
                for (int i = 0; insert.getValues() != null && i < insert.getColumnNames().size(); i++) {
                    columnDefs.add(new AliasedExpr(insert.getColumnNames().get(i), insert.getValues().get(0)[i]));
                }
                for (ColumnInfo column : columns) {
                    // The column's remarks hold the name matched against the INSERT's column
                    // names, ignoring case.
                    String columnName = column.getRemarks();
                    String value = null;
                    // Takes the value of the first aliased column that matches this list column.
                    for (BaseNamedItem namedItem : (ColumnDefList<BaseNamedItem>) columnDefs) {
                        if (!(namedItem instanceof AliasedExpr) || !StringUtils.equalsIgnoreCase(columnName, namedItem.getName()) || namedItem.getParentItem() == null) {
                            continue;
                        }
                        if (namedItem.getParentItem().evaluateValue().getType() == DataType.NULL) {
                            // An SQL NULL is sent as an empty string, so it still counts as a
                            // supplied value.
                            value = "";
                        } else {
                            value = namedItem.getParentItem().evaluateValue().toText("", Locale.US);
                        }
                        break;
                    }
                    // Only columns named in the INSERT are sent, and only when they are not
                    // definitely writable; each one sent adds one name, value and format entry.
                    if (!column.isDefinitelyWritable() && value != null) {
                        this.item.setAttr("name#", column.getProperty("internalcolumnname"));
                        this.item.setAttr("value#", value);
                        // The data type is sent as its decimal text.
                        this.item.setAttr("format#", column.getDataType() + "");
                    }
                }
            } catch (Exception e2) {
                throw LocalizedMessages.newException("SharePoint Exception", StringUtils.describe(e2), new Object[0]);
            }
            ((SessionContextWrapper) context).call(new AddListItemOperation(), this.item);
            return;
        }
        handleBatchResults(this.pendingItems);
    }

    @Override
    public String info() {
        return "";
    }

    @Override
    public void fireItem(RSBItem item) {
        // Keeps each batch item's attribute set for handleBatchResults.
        AttributeSet attributes = ((ItemImpl) item).getAttributes();
        this.pendingItems.add(attributes);
    }
}
