/*
 * Runs an update against a list. It first checks that the statement's set clause is valid and
 * tries to run it as a batch. When the batch path returns false, it builds one request itself.
 * That request holds the list's internal name, the name#, value# and format# attribute triples for
 * the columns being set, and the item id. It then calls UpdateListItemOperation on the context.
 * Batch results arrive through fireItem into pendingItems and are passed to handleBatchResults.
 */
package NorriTix;

import java.util.Vector;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class UpdateOperation extends SharePointBatchBase implements RSBCallback, RSBOperation
{
  /**
   * Written by isSetClauseValid and read by exec to build the invalid-query message.
   */
  private String errorMessage = null;

  @Override
  public void exec(RSBContext context)
    throws RSBException
  {
    initialize(context);
    TableRef table = query.getStatement().getTable();
    String method = "spsUpdate";
    String itemId = "";
    String name = table.getTableName();
    if (name == null) {
      throw LocalizedMessages.newException("Update", "The list must be specified.", new Object[0]);
    }
    if (!isSetClauseValid(query.getStatement())) {
      throw LocalizedMessages.newException("SharePointException", "The {0} query is invalid. Error: {1}", new String[] { query.getText(), errorMessage });
    }
    // processBatch receives this object as the callback, so fireItem collects its results.
    if (!processBatch(method, this))
    {
      context.createItem();

      String eId = null;
      try {
        // Takes the first table whose folder path equals the list name, ignoring case. eId stays
        // null when none matches.
        for (ItemKey temp : connection.getTables(table.getCatalog(), table.getSchema(), null)) {
          if (temp.getFolderPath().toLowerCase().equals(name.toLowerCase())) {
            eId = temp.getProperty("internaltablename");
            break;
          }

        }

      }
      catch (Exception e)
      {
        throw LocalizedMessages.newException("SharePoint Exception", StringUtils.describe(e), new Object[0]);
      }

      item.setAttr("list", eId);
      // Lowercased columns set to null in the statement. For example, "Title,Notes" becomes
      // [title, notes], and each is sent with an empty value.
      Vector noNeedCols = new Vector(java.util.Arrays.asList(new QueryBuilder().nullUpdateColumns(query.getStatement()).toLowerCase().split(",")));
      try
      {
        ColumnInfo[] listFields = AppAttributeUtil.getColumns(connection, table.getCatalog(), table.getSchema(), table.getTableName());
        // Earlier name, value and format attributes are cleared so that only this update's triples
        // remain.
        item.clearAttrs("name");
        item.clearAttrs("value");
        item.clearAttrs("format");
        ColumnDefList columns = query.getStatement().getColumns();
        for (ColumnInfo col : listFields)
        {
          String myName = col.getRemarks();
          if (!col.isDefinitelyWritable())
          {
            String value = AppAttributeUtil.getValue(columns, myName);
            // A listed null column gets an empty value. Otherwise a column is sent only when the
            // statement supplies a value, and columns with neither are skipped.
            if (noNeedCols.indexOf(myName.toLowerCase()) != -1)
            {
              item.setAttr("name#", col.getProperty("internalcolumnname"));
              item.setAttr("value#", "");
              item.setAttr("format#", col.getDataType() + "");
            } else if (value != null)
            {
              item.setAttr("name#", col.getProperty("internalcolumnname"));
              item.setAttr("value#", value);
              item.setAttr("format#", col.getDataType() + "");
            }
          }
          else if ((col.isSigned()) && (!myName.equals("FileRef"))) {
            if (item.getAttr(myName) == null) {
              throw LocalizedMessages.newException("Update", "Specify the {0} column  to update data in the {1} table.", new Object[] { myName, name });
            }

            itemId = item.getAttr(myName);
          }
        }
      }
      catch (Exception e) {
        throw LocalizedMessages.newException("SharePoint Exception", StringUtils.describe(e), new Object[0]);
      }

      item.setAttr("itemid", itemId);
      ((SessionContextWrapper)context).call(new UpdateListItemOperation(), item);
    } else {
      handleBatchResults(pendingItems);
    }
  }

  @Override
  public String info()
  {
    return "";
  }

  @Override
  public void fireItem(RSBItem item)
  {
    AttributeSet attributeSet = ((ItemImpl)item).getAttributes();
    pendingItems.add(attributeSet);
  }

  /**
   * Passes only for an ExistsSubquery whose set-clause columns are all AliasedExpr with a null or
   * constant parent item. The first failure records its message and returns false.
   */
  private boolean isSetClauseValid(BaseStatement statement)
  {
    errorMessage = null;
    if ((statement instanceof ExistsSubquery))
    {
      for (BaseNamedItem columnAlias : (ColumnDefList<BaseNamedItem>) statement.getColumns()) {
        if ((columnAlias instanceof AliasedExpr))
        {
          AbstractKeyParameter keyParameter = columnAlias.getParentItem();
          if ((keyParameter != null) && (!keyParameter.isConstant())) {
            errorMessage = MessageFormatter.format(LocalizedMessages.instance, "The value in set clause could not be evaluated.", new String[0]);
            return false;
          }
        } else {
          errorMessage = MessageFormatter.format(LocalizedMessages.instance, "The column in set clause MUST be the general column.", new String[0]);

          return false;
        }
      }

      return true;
    }
    errorMessage = MessageFormatter.format(LocalizedMessages.instance, "The statement is not an UPDATE statement.", new String[0]);
    return false;
  }
}
