package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * rsb:csv: the rows of a comma (or tab) delimited document, the file input's or the data input's,
 * read through CsvReaderOperation. The first row names the columns (c1, c2, ... with requireheader
 * FALSE); the rows kept are those whose rec:column values match under the op:column operators
 * (FilterExpression), sorted by sort (+column or -column), from fromrow on and at most maxrows of
 * them; each pushes the columns cols names (all with *), under the names colnames gives.
 */
public class RsbCsvOperation implements RSBOperation {

  @Override
  public String info() {
    return "<rsb:info desc='Reads the rows of a comma delimited document that match the record attributes.'>"
        + CsvOperations.nsDeclaration + CsvOperations.fileInputDef + CsvOperations.dataInputDef
        + CsvOperations.fromRowInputDef + CsvOperations.maxRowsInputDef + CsvOperations.recordInputDef
        + CsvOperations.operatorInputDef + CsvOperations.colsInputDef + CsvOperations.colNamesInputDef
        + CsvOperations.sortInputDef + CsvOperations.separatorInputDef + CsvOperations.requireHeaderInputDef
        + CsvOperations.outputDef + "</rsb:info>";
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    CsvOperations.rejectColumnMappings(context);
    String data = CsvOperations.readData(context);

    // The reader pushes each row into a context of its own, whose inputs are this one's with the
    // separator as its delimiter.
    RSBContext rowContext = new RSBContext();
    RSBItem input = context.createItem();
    input.copyFrom(context.getInputItem());
    if (input.getAttr("Delimiter") == null) {
      input.setAttr("Delimiter", CsvOperations.getSeparator(context));
    }
    rowContext.setInputItem(input);
    ArrayList<RSBItem> rows = new ArrayList<RSBItem>();
    rowContext.setCallback(rows::add);
    CsvReaderOperation reader = new CsvReaderOperation(rowContext, null);
    try {
      char[] text = data.toCharArray();
      reader.parseChunk(text, 0, text.length);
    } catch (Exception ex) {
      throw new RSBException("300", StringUtils.describe(ex), ex);
    }
    reader.flush();

    // The column names, lower case, in order: those of the rows, or of the header alone.
    String[] names = (rows.isEmpty() ? rowContext.getOutputItem() : rows.get(0)).listAttrs();
    Vector columns = new Vector();
    for (String name : names) {
      columns.add(name.toLowerCase());
    }

    ArrayList<FilterExpression> filters = new ArrayList<FilterExpression>();
    Hashtable records = CsvOperations.getPrefixedInputsChecked(context, CsvOperations.recordPrefix, true, columns);
    Hashtable operators = CsvOperations.getPrefixedInputs(context, CsvOperations.operatorPrefix);
    if (records != null) {
      for (Object column : records.keySet()) {
        String op = operators == null ? null : find(operators, (String) column);
        filters.add(new FilterExpression(columns.indexOf(((String) column).toLowerCase()),
            op == null ? FilterExpression.EQUALS : op.trim().toUpperCase(), (String) records.get(column)));
      }
    }

    Hashtable types = new Hashtable();
    ArrayList<RSBItem> kept = new ArrayList<RSBItem>();
    for (RSBItem row : rows) {
      boolean match = true;
      for (FilterExpression filter : filters) {
        match = match && filter.matches2(value(row, filter.getIndex()), types);
      }
      if (match) {
        kept.add(row);
      }
    }

    String[] sort = CsvOperations.getNonEmptyList(context, CsvOperations.sortInput);
    if (sort != null) {
      for (int i = sort.length - 1; i >= 0; i--) {
        boolean descending = sort[i].startsWith("-");
        String column = sort[i].startsWith("-") || sort[i].startsWith("+") ? sort[i].substring(1).trim() : sort[i];
        CsvOperations.requireColumnWithContext(column, columns, CsvOperations.sortInput);
        int index = columns.indexOf(column.toLowerCase());
        kept.sort((a, b) -> {
          int c = CsvOperations.compareValues(value(a, index), value(b, index), types);
          return descending ? -c : c;
        });
      }
    }

    int[] select = new int[names.length];
    String[] outNames = names;
    String cols = CsvOperations.getTrimmedInput(context, CsvOperations.colsInput);
    if (!CsvOperations.isEmpty(cols) && !cols.equals(CsvOperations.wildcard)) {
      outNames = CsvOperations.splitInputChecked(context, CsvOperations.colsInput, true, true, columns);
      select = new int[outNames.length];
    }
    for (int i = 0; i < select.length; i++) {
      select[i] = columns.indexOf(outNames[i].toLowerCase());
    }
    String[] colNames = CsvOperations.getNonEmptyList(context, CsvOperations.colNamesInput);
    if (colNames != null) {
      for (int i = 0; i < colNames.length && i < outNames.length; i++) {
        outNames[i] = colNames[i];
      }
    }

    int from = Math.max(StringUtils.toInt(context.getInput(CsvOperations.fromRowInput), CsvOperations.firstRow), 0);
    int max = StringUtils.toInt(context.getInput(CsvOperations.maxRowsInput), CsvOperations.noLimit);
    for (int r = from; r < kept.size() && (max < 0 || r - from < max); r++) {
      for (int i = 0; i < select.length; i++) {
        context.setOutput(CsvOperations.toXmlName(outNames[i]), value(kept.get(r), select[i]));
      }
      context.pushItem();
    }
  }

  private static String value(RSBItem row, int index) {
    try {
      String value = row.getAttr(index, 0);
      return value == null ? "" : value;
    } catch (RSBException ex) {
      return "";
    }
  }

  /**
   * The value of the key equal to the name in any case.
   */
  private static String find(Hashtable table, String name) {
    for (Object key : table.keySet()) {
      if (((String) key).equalsIgnoreCase(name)) {
        return (String) table.get(key);
      }
    }
    return (String) table.get("*");
  }
}
