package NorriTix;

import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * The core operation RSSBUS.COREOPS.PSEUDOTABLESELECT: pushes the rows of the connection's
 * temporary table the input table names (such as Tasks#TEMP), each as an item of its non-null
 * columns. Every other input is a column value a row must hold to be pushed.
 */
final class PseudoTableSelectOperation implements RSBOperation {
  @Override
  public String info() {
    return "<rsb:info title=\"PseudoTableSelect\" desc=\"Reads the rows of a temporary table.\">\r\n"
        + "  <input name=\"table\" desc=\"The name of the temporary table, such as Tasks#TEMP.\" required=\"True\"/>\r\n"
        + "  <output name=\"*\"/>\r\n"
        + "</rsb:info>";
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    TableStore store = ((ConnectionProperties) context.getObject("connection")).getTableStore();
    for (RSBItem row : store.readItems(context.getInput("table"))) {
      if (!matches(row, context.getInputItem(), columns(context.getInputItem()))) {
        continue;
      }
      for (String attr : row.listAttrs()) {
        if (!SpecialValues.NULL_VALUE.equals(row.getAttr(attr))) {
          context.setOutput(attr, row.getAttr(attr));
        }
      }
      context.pushItem();
    }
  }

  /**
   * Whether the row holds, in each column named, the value of the input of that name.
   */
  static boolean matches(RSBItem row, RSBItem input, String[] columns) throws RSBException {
    for (String column : columns) {
      if (!input.getAttr(column).equals(row.getAttr(column))) {
        return false;
      }
    }
    return true;
  }

  /**
   * The names of the inputs other than table: the columns a row is matched by.
   */
  static String[] columns(RSBItem input) throws RSBException {
    Vector<String> names = new Vector<String>();
    for (String attr : input.listAttrs()) {
      if (!attr.equalsIgnoreCase("table")) {
        names.add(attr);
      }
    }
    return names.toArray(new String[0]);
  }
}
