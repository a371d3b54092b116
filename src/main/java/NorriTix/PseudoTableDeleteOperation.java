package NorriTix;

import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * The core operation RSSBUS.COREOPS.PSEUDOTABLEDELETE: deletes from the connection's temporary
 * table the input table names the rows that hold the value of every other input in the column of
 * its name (all rows when there is no other input), and pushes the number deleted as
 * RowsAffected.
 */
final class PseudoTableDeleteOperation implements RSBOperation {
  @Override
  public String info() {
    return "<rsb:info title=\"PseudoTableDelete\" desc=\"Deletes rows of a temporary table.\">\r\n"
        + "  <input name=\"table\" desc=\"The name of the temporary table, such as Tasks#TEMP.\" required=\"True\"/>\r\n"
        + "  <output name=\"RowsAffected\"/>\r\n"
        + "</rsb:info>";
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    TableStore store = ((ConnectionProperties) context.getObject("connection")).getTableStore();
    String table = context.getInput("table");
    String[] columns = PseudoTableSelectOperation.columns(context.getInputItem());
    int deleted = 0;
    synchronized (store) {
      RSBItem[] items = store.readItems(table);
      Vector<Vector> rows = store.getRows(new TableRef(table));
      // backwards, so that the items and the rows left keep their positions
      for (int i = items.length - 1; i >= 0; i--) {
        if (PseudoTableSelectOperation.matches(items[i], context.getInputItem(), columns)) {
          rows.remove(i);
          deleted++;
        }
      }
    }
    context.setOutput("RowsAffected", String.valueOf(deleted));
    context.pushItem();
  }
}
