package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Reads the JSONROWS format: the column names stand at the columns path (each read at the column
 * name path when one is given), and each entry at the rows path is a row whose values follow the
 * order of the columns (each read at the row value path when one is given). Every column is first
 * announced to the handler's onStart with its name in columnNameAttr.
 */
public class JsonRowsParser extends CollectionModes {
  public static final String columnNameAttr = "jsonrows:columnname";
  private String columnsPath = "";
  private String columnNamePath = "";
  private String rowsPath = "";
  private String rowValuePath = "";
  private Hashtable rowColumnMap = new Hashtable();

  public JsonRowsParser(RSBContext context) {
    super(context);
  }

  public void setColumnsPath(String path) {
    columnsPath = StringUtils.defaultIfEmpty(path, "");
  }

  public void setColumnNamePath(String path) {
    columnNamePath = StringUtils.defaultIfEmpty(path, "");
  }

  public void setRowsPath(String path) {
    rowsPath = StringUtils.defaultIfEmpty(path, "");
  }

  public void setRowValuePath(String path) {
    rowValuePath = StringUtils.defaultIfEmpty(path, "");
  }

  /**
   * Column names to the names the rows give them.
   */
  public void setRowColumnMap(Hashtable map) {
    rowColumnMap = map;
  }

  public void initialize() throws RSBException {
    if (rowsPath.length() == 0) {
      throw new RSBException("JSONRowsParser", "A rows path must be specified for the JSONROWS format.");
    }
  }

  @Override
  protected void parse(String text) throws RSBException {
    root = readDocument(text);
    ArrayList<String> names = new ArrayList<String>();
    if (columnsPath.length() > 0) {
      String columns = toXPath(columnsPath);
      for (DocumentNode c : select(root, columns)) {
        ArrayList<DocumentNode> name = columnNamePath.length() == 0 ? null : selectRelative(c, relative(columnNamePath, columns));
        names.add(name == null ? c.getText() : name.isEmpty() ? null : name.get(0).getText());
      }
    }
    if (handler instanceof ContextLifecycle) {
      for (String name : names) {
        RSBItem out = context.getOutputItem();
        out.clearAttrs("*");
        out.setAttr(columnNameAttr, name);
        ((ContextLifecycle) handler).onStart(context);
      }
    }
    String rows = toXPath(rowsPath);
    ArrayList<LinkedHashMap<String, ArrayList<String>>> result = new ArrayList<LinkedHashMap<String, ArrayList<String>>>();
    for (DocumentNode r : select(root, rows)) {
      LinkedHashMap<String, ArrayList<String>> row = new LinkedHashMap<String, ArrayList<String>>();
      for (int i = 0; i < r.children.size(); i++) {
        DocumentNode cell = r.children.get(i);
        if (rowValuePath.length() > 0) {
          ArrayList<DocumentNode> v = selectRelative(cell, relative(rowValuePath, rows));
          cell = v.isEmpty() ? null : v.get(0);
        }
        String name = i < names.size() && names.get(i) != null ? names.get(i) : cell == null || r.type == DocumentNode.ARRAY ? "Column" + (i + 1) : r.children.get(i).name;
        String alias = (String) rowColumnMap.get(name);
        if (cell != null && cell.getText() != null) {
          ArrayList<String> values = new ArrayList<String>();
          values.add(cell.getText());
          row.put(alias == null ? name : alias, values);
          columnPaths.put(alias == null ? name : alias, name);
        }
      }
      result.add(row);
    }
    emit(result);
  }

  private static String relative(String path, String base) {
    String p = toXPath(path);
    return p.startsWith(base + "/") ? p.substring(base.length() + 1) : p.startsWith("/") ? p.substring(p.lastIndexOf('/') + 1) : p;
  }
}
