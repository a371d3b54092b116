package NorriTix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The row mapper of the element-path operations (the JSON get of BackwardsCompatibilityMode and
 * the XML get of a query): each row is a repeat element joined with the sub-repeat elements in
 * it, its columns are the element paths the map names (or every value under it), and the rows go
 * to the RowHandler a page at a time.
 */
public class ResultFormatter extends CollectionModes {
  public static final String DEFAULT_AGGREGATE_FORMAT = "xml";
  public static final String DEFAULT_PRIMITIVE_COLLECTION_MODE = "DELIMITED";
  private RowHandler rowHandler;
  private int pageSize = 1000;
  private boolean useVectorItems;
  private String pushPrefix = "";
  private String elementNameAttr;
  private Hashtable delimitedMap = new Hashtable();
  private ArrayList<String> subRepeatElements = new ArrayList<String>();

  public ResultFormatter(RSBContext context) {
    super(context);
    dataModel = "FLATTENEDDOCUMENTS";
  }

  public void setHandler(RowHandler handler) {
    rowHandler = handler;
  }

  public void setPageSize(int size) {
    pageSize = size > 0 ? size : 1000;
  }

  public void setUseVectorItems(boolean use) {
    useVectorItems = use;
  }

  /**
   * A prefix every column name gets.
   */
  public void setPushPrefix(String prefix) {
    pushPrefix = StringUtils.defaultIfEmpty(prefix, "");
  }

  /**
   * With push, each row gets the name of its repeat element in the attribute named.
   */
  public void setPushRepeatElementName(boolean push, String attrName) {
    elementNameAttr = push ? attrName : null;
  }

  public void setPushRowIfMissingSubRepeat(boolean push) {
    pushRowIfMissingSubRepeat = push;
  }

  /**
   * Element paths whose values go into one column, joined with the field delimiter.
   */
  public void setDelimitedMap(Hashtable map) {
    delimitedMap = map;
  }

  public void setFieldDelimiter(String delimiter) {
    valueDelimiter = delimiter;
  }

  public void setSubRepeatElements(ArrayList elements) {
    subRepeatElements = new ArrayList<String>(elements);
  }

  /**
   * The element paths and their column names, and the repeat elements; the sub-repeat elements
   * set before are rows nested in them.
   */
  public void setElementPaths(Hashtable paths, ArrayList repeats, boolean getAll) {
    Hashtable map = new Hashtable(paths);
    map.putAll(delimitedMap);
    setElementMap(map);
    ArrayList all = new ArrayList(repeats);
    all.addAll(subRepeatElements);
    setRepeatElements(all);
  }

  /**
   * Options of the streaming mapper that this one, which reads whole documents, takes without
   * acting on: output prefixes, the order of repeat elements, array and depth limits, index
   * handling, empty and missing array entries, the form of aggregates and of primitive arrays,
   * and the header and indenting of a written document.
   */
  public void setOutputPrefix(boolean prefix) {
  }

  public void setIncludeHeader(boolean include) {
  }

  public void setIndent(boolean indent) {
  }

  public void setPushRepeatElementOrder(boolean order) {
  }

  public void setElementArrayMap(Hashtable map) {
  }

  public void setFlattenRepeatElementDepth(int depth) {
  }

  public void setAggregateFormat(String format) {
  }

  public void setMaxArrayDepth(int depth) {
  }

  public void setIncludeZeroIndexes(boolean include) {
  }

  public void setIndexParentNodes(boolean index) {
  }

  public void setTrimStartingParentIndexes(boolean trim) {
  }

  public void setPushEmptyArrayObjects(boolean push) {
  }

  public void setPushMissingArrayElements(boolean push) {
  }

  public void setPrimitiveCollectionMode(String mode) {
  }

  public void setAutoFlush(boolean flush) {
  }

  /**
   * Whether the document is validated against a schema as it is read; a JSON document declares
   * none, so there is nothing to validate against.
   */
  public void setValidating(boolean validating) {
  }

  private ArrayList rows = new ArrayList();

  /**
   * The rows of the document read last.
   */
  public ArrayList getRows() {
    return rows;
  }

  public void appendText(String text) throws RSBException {
    writeText(text);
  }

  public void complete() throws RSBException {
    close();
  }

  /**
   * The values found at the paths the map gives special names (resultcodexpath and the like).
   */
  public Hashtable getPathValues() {
    Hashtable result = new Hashtable();
    Enumeration e = pathValues.keys();
    while (e.hasMoreElements()) {
      Object name = e.nextElement();
      Vector<String> v = new Vector<String>();
      v.add(pathValues.get(name));
      result.put(name, v);
    }
    return result;
  }

  @Override
  protected void emit(ArrayList<LinkedHashMap<String, ArrayList<String>>> rows) throws RSBException {
    this.rows = rows;
    if (handler != null) {
      // a ContextHandler gets each row as the context's output item
      super.emit(rows);
    }
    if (rowHandler == null) {
      return;
    }
    rowHandler.onStart(context);
    ArrayList<RSBItem> page = new ArrayList<RSBItem>();
    for (int i = 0; i < rows.size() && !stopped; i++) {
      RSBItem item = ItemFactory.create();
      item.useVectorItem(useVectorItems);
      for (Map.Entry<String, ArrayList<String>> col : rows.get(i).entrySet()) {
        ArrayList<String> values = col.getValue();
        String name = pushPrefix + col.getKey();
        if (values.size() > 1 && (collectionMode == DELIMITED || delimitedMap.containsValue(col.getKey()))) {
          item.setAttr(name, String.join(valueDelimiter, values));
        } else {
          for (String v : values) {
            item.appendAttr(name, v);
          }
        }
      }
      if (elementNameAttr != null && rowElements.size() > i) {
        item.setAttr(elementNameAttr, rowElements.get(i));
      }
      page.add(item);
      if (page.size() >= pageSize) {
        rowHandler.onRows(page);
        page = new ArrayList<RSBItem>();
      }
    }
    if (!page.isEmpty()) {
      rowHandler.onRows(page);
    }
  }

  private DownloadCallback operation;
  private ItemPusher collector;
  private ArrayList items = new ArrayList();

  /**
   * The entries parse or parseResponse read last, as items.
   */
  public ArrayList getItems() {
    return items;
  }

  /**
   * The operation that parseResponse writes the entries to.
   */
  public void setOperation(DownloadCallback operation) {
    this.operation = operation;
  }

  /**
   * The collector that parseResponse pushes each entry to, as the context's output item.
   */
  public void setCollector(ItemPusher collector) {
    this.collector = collector;
  }

  /**
   * Whether the documents read are JSON (else XML).
   */
  public void setJsonInput(boolean json) {
    setFormat(json ? "JSON" : "XML");
  }

  /**
   * Adds a repeat element; with a name, the rows hold the name of their element in that column.
   * As with setElementPaths, a row takes every value under its element.
   */
  public void addRepeatPath(String name, String path, boolean getAll) {
    repeatElements.add(toXPath(path));
    if (name != null) {
      repeatElementNames.put(PathHelper.normalizePath(toXPath(path)), name);
    }
  }

  /**
   * Reads a whole document: its rows go to the handler, and getItems gives them after.
   */
  @Override
  public void parse(String text) throws RSBException {
    final RowHandler given = rowHandler;
    final ArrayList<RSBItem> entries = new ArrayList<RSBItem>();
    rowHandler = new RowHandler() {
      public void onStart(RSBContext context) throws RSBException {
        if (given != null) {
          given.onStart(context);
        }
      }

      public void onRows(ArrayList<RSBItem> rows) throws RSBException {
        entries.addAll(rows);
        if (given != null) {
          given.onRows(rows);
        }
      }
    };
    try {
      super.parse(text);
    } finally {
      rowHandler = given;
    }
    items = entries;
  }

  /**
   * Reads a whole answer: each element at the repeat path is an entry whose values (named by
   * their paths under it) are written to the context's output, after the operation has cleared
   * it and before it reads them, and the collector takes each by push; the operation and then the
   * handler receive the entries.
   */
  public void parseResponse(String text, String repeatPath) throws RSBException {
    ArrayList<String> repeats = new ArrayList<String>();
    repeats.add(repeatPath);
    setElementPaths(new Hashtable(), repeats, true);
    final ArrayList<RSBItem> entries = new ArrayList<RSBItem>();
    final RowHandler given = rowHandler;
    setHandler(new RowHandler() {
      public void onStart(RSBContext context) {
      }

      public void onRows(ArrayList<RSBItem> rows) {
        entries.addAll(rows);
      }
    });
    try {
      appendText(text);
      complete();
    } finally {
      rowHandler = given;
    }
    items = entries;
    for (RSBItem entry : entries) {
      if (operation != null) {
        operation.clearOutputAttrs(context);
      }
      for (String name : entry.listAttrs()) {
        context.setOutput(name, entry.getAttr(name));
      }
      if (operation != null) {
        operation.resolveFileName(context);
      }
      if (collector != null) {
        collector.push(context);
        context.getOutputItem().clearAttrs("*");
      }
    }
    if (operation != null) {
      operation.setItems(entries);
    }
    if (given != null && !entries.isEmpty()) {
      given.onStart(context);
      given.onRows(entries);
    }
  }
}
