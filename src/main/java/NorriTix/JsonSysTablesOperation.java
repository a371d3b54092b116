package NorriTix;

import java.util.ArrayList;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * Lists the tables of a JSON connection: one a schema file in Location, then those the
 * documents give. In the RELATIONAL model each JSONPath is a table named by its last step, a
 * nested one after its parent as in orders.lines; otherwise each URI is a table named by its file
 * (or TableName, or JSONData).
 */
public class JsonSysTablesOperation extends JsonProviderBase implements RSBOperation {
  @Override
  public String info() {
    return "";
  }

  /**
   * The attribute that holds the paths of the repeat elements.
   */
  protected String getPathAttribute() {
    return "jsonpath";
  }

  protected String getTableName(String uri) throws RSBException {
    return resolveTableName(item, uri);
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    init(context);
    ArrayList<String> names = new ArrayList<String>();
    for (ItemKey table : connection.getTables(null, null, null)) {
      push(table.getFolderPath(), names);
    }
    String paths = item.getAttr(getPathAttribute());
    if (StringUtils.defaultIfEmpty(item.getAttr("datamodel"), "DOCUMENT").equalsIgnoreCase("RELATIONAL") && !StringUtils.isNullOrEmpty(paths)) {
      String[] all = StringUtils.split(paths, true, ";");
      for (String path : all) {
        push(relationalName(CollectionModes.toXPath(path), all), names);
      }
    } else if (!StringUtils.isNullOrEmpty(item.getAttr("uri"))) {
      UriHelper.splitSources(context, item, uriSeparator, wildcardChar);
      for (int i = 0; i < item.getAttrCount("uri"); i++) {
        push(getTableName(item.getAttr("uri", i)), names);
      }
    }
  }

  /**
   * The table of a path: the last step of the path, after the name of the table whose path holds
   * it, as in orders.lines.
   */
  private static String relationalName(String path, String[] all) {
    String parent = null;
    for (String other : all) {
      String o = CollectionModes.toXPath(other);
      if (path.startsWith(o + "/") && (parent == null || o.length() > parent.length())) {
        parent = o;
      }
    }
    String last = path.substring(path.lastIndexOf('/') + 1);
    return parent == null ? last : relationalName(parent, all) + "." + last;
  }

  /**
   * Pushes a table once, by name in any case.
   */
  private void push(String name, ArrayList<String> names) throws RSBException {
    for (String n : names) {
      if (n.equalsIgnoreCase(name)) {
        return;
      }
    }
    names.add(name);
    context.setOutput("Id", name);
    context.setOutput("CatalogName", connection.getCatalog());
    context.setOutput("SchemaName", connection.getSchema());
    context.setOutput("TableName", name);
    context.setOutput("TableType", "TABLE");
    context.pushItem();
  }
}
