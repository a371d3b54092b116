package NorriTix;

import java.util.Arrays;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * The core operation RSSBUS.COREOPS.PSEUDOTABLEUPDATE: in the connection's temporary table the
 * input table names, sets each column that an input other than table and key names to the
 * input's value, in the rows that hold the input values of the key columns (key, a comma list;
 * all rows without one), and pushes the number updated as RowsAffected.
 */
final class PseudoTableUpdateOperation implements RSBOperation {
  @Override
  public String info() {
    return "<rsb:info title=\"PseudoTableUpdate\" desc=\"Updates rows of a temporary table.\">\r\n"
        + "  <input name=\"table\" desc=\"The name of the temporary table, such as Tasks#TEMP.\" required=\"True\"/>\r\n"
        + "  <input name=\"key\" desc=\"The columns, separated by commas, whose input values select the rows.\"/>\r\n"
        + "  <output name=\"RowsAffected\"/>\r\n"
        + "</rsb:info>";
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    TableStore store = ((ConnectionProperties) context.getObject("connection")).getTableStore();
    String table = context.getInput("table");
    RSBItem input = context.getInputItem();
    String[] keys = StringUtils.isNullOrEmpty(context.getInput("key")) ? new String[0] : context.getInput("key").split("\\s*,\\s*");
    int updated = 0;
    synchronized (store) {
      RSBItem[] items = store.readItems(table);
      Vector<Vector> rows = store.getRows(new TableRef(table));
      ColumnInfo[] cols = store.getColumns(new TableRef(table));
      for (int i = 0; i < items.length; i++) {
        if (!PseudoTableSelectOperation.matches(items[i], input, keys)) {
          continue;
        }
        for (String attr : PseudoTableSelectOperation.columns(input)) {
          if (attr.equalsIgnoreCase("key") || Arrays.asList(keys).contains(attr)) {
            continue;
          }
          int index = 0;
          while (index < cols.length && !cols[index].getRemarks().equalsIgnoreCase(attr)) {
            index++;
          }
          if (index == cols.length) {
            throw new RSBException("TableStore", "The table '" + table + "' has no column '" + attr + "'.");
          }
          if (index >= rows.get(i).size()) {
            rows.get(i).setSize(cols.length);
          }
          rows.get(i).set(index, input.getAttr(attr));
        }
        updated++;
      }
    }
    context.setOutput("RowsAffected", String.valueOf(updated));
    context.pushItem();
  }
}
