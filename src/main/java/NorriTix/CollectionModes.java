package NorriTix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The document parser behind the JSON and XML operations. It collects the text written to it and,
 * when closed, reads the document (XML when it starts with '<', otherwise JSON) and splits it
 * into rows at the repeat elements. Each row is handed to the handler in the context's output
 * item: the last one through onStop when the handler is a ContextLifecycle, the others through
 * handle. DELIMITED joins the values of an element that repeats inside a row with the value
 * delimiter; PUSH_EACH_ENTRY keeps them as values of one attribute.
 */
public class CollectionModes implements CharSink {
  public static final int DELIMITED = 0;
  public static final int PUSH_EACH_ENTRY = 1;
  /** The path of a column that holds the name of its row's element. */
  public static final String NAME_ELEMENT = "[nameElement]";

  protected RSBContext context;
  protected ContextHandler handler;
  protected StringBuilder buffer = new StringBuilder();
  protected boolean pending;
  protected boolean stopped;

  protected ArrayList<String> repeatElements = new ArrayList<String>();
  protected Hashtable elementMap = new Hashtable();
  protected Hashtable aggregateMap = new Hashtable();
  protected Hashtable repeatElementMap = new Hashtable();
  protected Hashtable repeatElementNames = new Hashtable();
  protected int collectionMode = DELIMITED;
  protected char pathDelimiter = '.';
  protected String valueDelimiter = ",";
  protected int dropPrefixCount;
  protected String dataModel = "DOCUMENT";
  protected String format = "JSON";
  protected boolean pushAttributes;
  protected int flattenArrays;
  protected boolean flattenObjects = true;
  protected boolean pushKeyColumn = true;
  protected String keyColumnName = "";
  protected String parentTableName = "";
  protected String parentTablePath = "";
  /** True where JSON strings keep their quotes, so type detection can tell "1" from 1. */
  protected boolean quoteStrings;
  /** True where a key's spaces are '_' in its column's name, as the JSON columns operation names the column. */
  protected boolean spacesAsUnderscores;
  /** Whether a row whose nested repeat elements give no rows is a row by itself. */
  protected boolean pushRowIfMissingSubRepeat = true;
  /** The name of the repeat element of each row, in order. */
  protected ArrayList<String> rowElements = new ArrayList<String>();
  protected ElementListener errorChecker;
  protected boolean escapedSlashes;

  protected Hashtable<String, String> columnPaths = new Hashtable<String, String>();
  protected Hashtable<String, String> nativeTypes = new Hashtable<String, String>();
  protected ArrayList<String> keyColumns = new ArrayList<String>();
  protected ArrayList<String> foreignKeyColumns = new ArrayList<String>();
  protected Hashtable<String, String> pathValues = new Hashtable<String, String>();
  /** The last key given out per repeat path. */
  protected Hashtable<String, Integer> savedIndexes = new Hashtable<String, Integer>();
  private Hashtable<DocumentNode, Integer> keys = new Hashtable<DocumentNode, Integer>();
  protected DocumentNode root;
  /** The repeat element found in a document when none was given, under which mapped paths outside the root are read. */
  private String foundRepeat = "";
  /** The columns of the rows handed out so far, first seen first: each row has them in these places. */
  private LinkedHashSet<String> columnOrder = new LinkedHashSet<String>();

  public CollectionModes(RSBContext context) {
    this.context = context;
  }

  public void setHandler(ContextHandler handler) {
    this.handler = handler;
  }

  public void setRepeatElements(ArrayList elements) {
    repeatElements = new ArrayList<String>();
    for (Object e : elements) {
      if (!StringUtils.isNullOrEmpty((String) e)) {
        repeatElements.add(toXPath((String) e));
      }
    }
  }

  public void setElementMap(Hashtable map) {
    elementMap = map;
  }

  public void setAggregateMap(Hashtable map) {
    aggregateMap = map;
  }

  public void setRepeatElementMap(Hashtable map) {
    repeatElementMap = map;
  }

  public void setRepeatElementNames(Hashtable names) {
    repeatElementNames = names;
  }

  public void setCollectionMode(int mode) {
    collectionMode = mode;
  }

  public void setPathDelimiter(char delimiter) {
    pathDelimiter = delimiter;
  }

  public void setValueDelimiter(String delimiter) {
    valueDelimiter = delimiter;
  }

  /**
   * Drops that many leading steps from the names of the columns that have more.
   */
  public void setDropPrefixCount(int count) {
    dropPrefixCount = count;
  }

  public void setDataModel(String model) {
    dataModel = StringUtils.defaultIfEmpty(model, "DOCUMENT").toUpperCase();
  }

  /**
   * JSON, or LDJSON for one document a line.
   */
  public void setFormat(String format) {
    this.format = format;
  }

  /**
   * Whether the attributes of XML elements become columns.
   */
  public void setPushAttributes(boolean push) {
    pushAttributes = push;
  }

  public void setPushKeyColumn(boolean push) {
    pushKeyColumn = push;
  }

  public void setKeyColumnName(String name) {
    keyColumnName = name;
  }

  public void setParentTableName(String name) {
    parentTableName = StringUtils.defaultIfEmpty(name, "");
  }

  public void setParentTablePath(String path) {
    parentTablePath = StringUtils.isNullOrEmpty(path) ? "" : toXPath(path);
  }

  public void setSavedIndexes(Hashtable<String, Integer> indexes) {
    savedIndexes = new Hashtable<String, Integer>(indexes);
  }

  public Hashtable<String, Integer> getSavedIndexes() {
    return savedIndexes;
  }

  /**
   * The path of each column, relative to the first repeat element.
   */
  public Hashtable getColumnPaths() {
    return columnPaths;
  }

  public ArrayList<String> getKeyColumns() {
    return keyColumns;
  }

  public ArrayList<String> getForeignKeyColumns() {
    return foreignKeyColumns;
  }

  /**
   * The first value found at the path mapped to the name (resultcodexpath and the like).
   */
  public String getValue(String name) {
    return pathValues.get(name.toLowerCase());
  }

  /**
   * "array" or "object" for a column that holds a JSON array or object.
   */
  public String getNativeType(String path) {
    return path == null ? null : nativeTypes.get(path);
  }

  /**
   * True when a JSON name held '/' or '\', which paths then carry as ~fs~ and ~bs~.
   */
  public boolean usesEscapedSlashes() {
    return escapedSlashes;
  }

  /**
   * Ends the rows; those not handed on yet are dropped.
   */
  public void stopParsing() {
    stopped = true;
  }

  /**
   * Options of the streaming parsers that this parser, which reads whole documents, takes without
   * acting on: column qualifying, strict syntax, path validation, all repeat element tags, the
   * accepted content type, aggregate detection, legacy paths, error capture, column prefixes,
   * table identification, the root table name and the key column's table delimiter.
   */
  public void setQualifyColumns(String qualify) {
  }

  public void setStrict(boolean strict) {
  }

  public void setValidatePaths(boolean validate) {
  }

  public void setGetAllRepeatElementTags(boolean all) {
  }

  public void setAcceptContentType(String contentType) {
  }

  public void setIdentifyAggregates(boolean identify) {
  }

  public void setLegacyMode(boolean legacy) {
  }

  public void setCaptureErrors(boolean capture) {
  }

  public void setPrefixColumns(String prefix) {
  }

  public void setColumnPrefixDelimiter(String delimiter) {
  }

  public void setTableIdentificationOptions(String options) {
  }

  public void setRootTableName(String name) {
  }

  public void setKeyColumnTableDelimiter(String delimiter) {
  }

  // ---- text in

  @Override
  public void write(char[] cbuf) throws Exception {
    write(cbuf, 0, cbuf.length);
  }

  @Override
  public void write(char[] cbuf, int off, int len) throws Exception {
    buffer.append(cbuf, off, len);
    pending = true;
  }

  public void writeChars(char[] cbuf, int off, int len) throws Exception {
    write(cbuf, off, len);
  }

  public void writeText(String text) throws RSBException {
    buffer.append(text);
    pending = true;
  }

  @Override
  public void flushChars() {
  }

  /**
   * Reads the text written so far and hands its rows on; a second close without new text does
   * nothing.
   */
  @Override
  public void close() throws RSBException {
    if (!pending) {
      return;
    }
    pending = false;
    String text = buffer.toString();
    buffer.setLength(0);
    parse(text);
  }

  /**
   * Reads what is pending, then starts over for the next document. Keys keep counting.
   */
  public void reset() throws RSBException {
    close();
    stopped = false;
    pathValues.clear();
  }

  // ---- reading

  protected DocumentNode readDocument(String text) throws RSBException {
    String t = text.trim();
    if (t.startsWith("\uFEFF")) {
      t = t.substring(1).trim();
    }
    if (t.startsWith("<")) {
      return DocumentNode.parseXml(t);
    }
    JsonReader reader = new JsonReader();
    reader.setInput(t);
    reader.setLineDelimited("LDJSON".equalsIgnoreCase(format));
    return reader.parse();
  }

  protected void parse(String text) throws RSBException {
    root = readDocument(text);
    keys.clear();
    rowElements.clear();
    if (errorChecker != null) {
      follow(root, errorChecker);
    }
    escapeNames(root);
    readPathValues(root);
    ArrayList<String> paths = new ArrayList<String>(repeatElements);
    if (paths.isEmpty()) {
      paths.add(scanRepeatElement(root));
    }
    foundRepeat = repeatElements.isEmpty() ? paths.get(0) : "";
    ArrayList<LinkedHashMap<String, ArrayList<String>>> rows = new ArrayList<LinkedHashMap<String, ArrayList<String>>>();
    String top = paths.get(0);
    if (dataModel.equals("FLATTENEDDOCUMENTS")) {
      for (DocumentNode node : select(root, top)) {
        for (LinkedHashMap<String, ArrayList<String>> row : joinRows(node, top, paths, node)) {
          rows.add(row);
          rowElements.add(elementName(node));
        }
      }
    } else if (dataModel.equals("RELATIONAL")) {
      for (DocumentNode node : select(root, top)) {
        LinkedHashMap<String, ArrayList<String>> row = new LinkedHashMap<String, ArrayList<String>>();
        addKeys(node, top, row);
        addColumns(node, node, top, paths, row);
        rows.add(row);
        rowElements.add(elementName(node));
      }
    } else {
      for (String path : paths) {
        for (DocumentNode node : select(root, path)) {
          LinkedHashMap<String, ArrayList<String>> row = new LinkedHashMap<String, ArrayList<String>>();
          addColumns(node, node, path, paths, row);
          rows.add(row);
          rowElements.add(elementName(node));
        }
      }
    }
    emit(rows);
  }

  /**
   * Hands the rows to the handler through the context's output item.
   */
  protected void emit(ArrayList<LinkedHashMap<String, ArrayList<String>>> rows) throws RSBException {
    if (handler instanceof ContextLifecycle) {
      ((ContextLifecycle) handler).onStart(context);
    }
    for (int i = 0; i < rows.size() && !stopped; i++) {
      RSBItem out = context.getOutputItem();
      out.clearAttrs("*");
      columnOrder.addAll(rows.get(i).keySet());
      for (String name : columnOrder) {
        // a column this row leaves out keeps its place, with no value
        out.setAttr(name, null);
      }
      for (Map.Entry<String, ArrayList<String>> e : rows.get(i).entrySet()) {
        ArrayList<String> values = e.getValue();
        if (values.isEmpty()) {
          out.setAttr(e.getKey(), null);
        } else if (collectionMode == DELIMITED && values.size() > 1) {
          out.setAttr(e.getKey(), String.join(valueDelimiter, values));
        } else {
          for (int v = 0; v < values.size(); v++) {
            out.setAttr(e.getKey(), values.get(v), v);
          }
        }
      }
      if (i == rows.size() - 1 && handler instanceof ContextLifecycle) {
        ((ContextLifecycle) handler).onStop(context);
      } else if (handler != null) {
        handler.handle(context);
      }
    }
  }

  /**
   * The rows of a node and of the repeat elements nested in it, each nested row joined with the
   * columns of the rows it is in. A node whose nested elements give no rows is a row by itself.
   */
  private ArrayList<LinkedHashMap<String, ArrayList<String>>> joinRows(DocumentNode node, String path, ArrayList<String> paths, DocumentNode top) throws RSBException {
    LinkedHashMap<String, ArrayList<String>> own = new LinkedHashMap<String, ArrayList<String>>();
    addColumns(node, top, paths.get(0), paths, own);
    ArrayList<LinkedHashMap<String, ArrayList<String>>> result = new ArrayList<LinkedHashMap<String, ArrayList<String>>>();
    result.add(own);
    for (String child : paths) {
      if (!child.startsWith(path + "/") || !isDirectlyNested(child, path, paths)) {
        continue;
      }
      ArrayList<LinkedHashMap<String, ArrayList<String>>> childRows = new ArrayList<LinkedHashMap<String, ArrayList<String>>>();
      for (DocumentNode c : selectRelative(node, child.substring(path.length() + 1))) {
        childRows.addAll(joinRows(c, child, paths, top));
      }
      if (childRows.isEmpty()) {
        if (!pushRowIfMissingSubRepeat) {
          result.clear();
        }
        continue;
      }
      ArrayList<LinkedHashMap<String, ArrayList<String>>> joined = new ArrayList<LinkedHashMap<String, ArrayList<String>>>();
      for (LinkedHashMap<String, ArrayList<String>> r : result) {
        for (LinkedHashMap<String, ArrayList<String>> c : childRows) {
          LinkedHashMap<String, ArrayList<String>> row = new LinkedHashMap<String, ArrayList<String>>(r);
          row.putAll(c);
          joined.add(row);
        }
      }
      result = joined;
    }
    return result;
  }

  private static boolean isDirectlyNested(String child, String path, ArrayList<String> paths) {
    for (String p : paths) {
      if (p.startsWith(path + "/") && child.startsWith(p + "/")) {
        return false;
      }
    }
    return true;
  }

  /**
   * The key of the row, and of its parent table's row when there is one; the parent's key column
   * is named after the parent table, or else after the parent element.
   */
  private void addKeys(DocumentNode node, String path, LinkedHashMap<String, ArrayList<String>> row) throws RSBException {
    if (!pushKeyColumn) {
      return;
    }
    String key = StringUtils.defaultIfEmpty(keyColumnName, "_id");
    put(row, key, "" + keyOf(node, path), key);
    addUnique(keyColumns, key);
    if (parentTablePath.length() > 0 && !parentTablePath.equals(path)) {
      for (DocumentNode p = node.parent; p != null; p = p.parent) {
        if (matches(p.getPath(), parentTablePath) && p.type != DocumentNode.ARRAY) {
          String fk = (parentTableName.length() > 0 ? parentTableName : elementName(p)) + key;
          fk = spacesAsUnderscores ? fk.replace(' ', '_') : fk;
          put(row, fk, "" + keyOf(p, parentTablePath), fk);
          addUnique(foreignKeyColumns, fk);
          break;
        }
      }
    }
  }

  /**
   * The place of the node among those at its path, counted on from the saved indexes.
   */
  private int keyOf(DocumentNode node, String path) throws RSBException {
    if (!keys.containsKey(node)) {
      Integer last = savedIndexes.get(path);
      int k = last == null ? 0 : last;
      for (DocumentNode n : select(root, path)) {
        keys.put(n, ++k);
      }
      savedIndexes.put(path, k);
    }
    return keys.get(node);
  }

  /**
   * The columns of a row node: those the element map names, or else every value under it by its
   * path joined with the path delimiter. Repeat elements nested in the row are rows of their own.
   */
  private void addColumns(DocumentNode node, DocumentNode top, String topPath, ArrayList<String> paths, LinkedHashMap<String, ArrayList<String>> row) throws RSBException {
    String prefix = relativePath(top, node);
    if (hasMappedColumns()) {
      addMappedColumns(node, row);
    } else if (node.isLeaf() && !(pushAttributes && !node.attributes.isEmpty())) {
      put(row, node.name, value(node), prefix.length() == 0 ? "text()" : prefix);
    } else {
      if (node.isLeaf()) {
        // a leaf whose attributes are pushed keeps its text as well
        put(row, node.name, value(node), prefix.length() == 0 ? "text()" : prefix);
      }
      String namePrefix = prefix.length() == 0 ? "" : toColumnName(spacesAsUnderscores ? prefix.replace(' ', '_') : prefix, pathDelimiter) + pathDelimiter;
      flatten(node, namePrefix, prefix.length() == 0 ? "" : prefix + "/", node.getPath(), paths, row);
    }
    String elementName = (String) repeatElementNames.get(PathHelper.normalizePath(topPath));
    if (elementName != null) {
      put(row, elementName, node.name, NAME_ELEMENT);
    }
    Enumeration e = repeatElementMap.keys();
    while (e.hasMoreElements()) {
      String p = (String) e.nextElement();
      if (toXPath(p).startsWith(topPath)) {
        put(row, (String) repeatElementMap.get(p), node.name, null);
      }
    }
  }

  private boolean hasMappedColumns() {
    for (Object name : elementMap.values()) {
      if (!isSpecialName((String) name)) {
        return true;
      }
    }
    return false;
  }

  private static boolean isSpecialName(String name) {
    return name.equals("resultcodexpath") || name.equals("resultsuccesscode") || name.equals("errormsgxpath");
  }

  /**
   * The columns the element map names, each read from the row node or the nearest of its parents
   * whose path the mapped path starts with.
   */
  private void addMappedColumns(DocumentNode node, LinkedHashMap<String, ArrayList<String>> row) throws RSBException {
    Enumeration e = elementMap.keys();
    while (e.hasMoreElements()) {
      String path = (String) e.nextElement();
      String name = (String) elementMap.get(path);
      if (isSpecialName(name)) {
        continue;
      }
      String xpath = toXPath(path);
      if (foundRepeat.length() > 0 && !(xpath.startsWith("/" + root.name + "/") && selectRelative(node, xpath).isEmpty())) {
        // a schema's column joined to an empty repeat path (/name, the root's name too, and /root/name where the row has a key root) stands under the repeat element found
        xpath = foundRepeat + xpath;
      }
      for (DocumentNode n = node; n != null; n = n.parent) {
        if (n.type == DocumentNode.ARRAY) {
          continue;
        }
        String base = n.getPath();
        if (xpath.equals(base) || xpath.startsWith(base + "/")) {
          if (crossesOtherTable(base, xpath)) {
            // a path under another table's repeat element is that table's column, read in its rows
            break;
          }
          String rel = xpath.substring(base.length());
          ArrayList<DocumentNode> found = selectRelative(n, rel);
          for (DocumentNode v : found) {
            // an array at the path is one value, its text, as the columns of a row without a map
            DocumentNode array = v != n && v.parent != null && v.parent.type == DocumentNode.ARRAY && v.parent.getPath().equals(xpath) ? v.parent : null;
            if (array == null || array.children.get(0) == v) {
              put(row, name, value(array == null ? v : array), null);
            }
          }
          if (found.isEmpty() && rel.lastIndexOf('/') >= 0) {
            // an empty array at the path has no entry to find, and is still one value, its text
            for (DocumentNode p : selectRelative(n, rel.substring(0, rel.lastIndexOf('/')))) {
              for (DocumentNode c : p.children) {
                if (c.type == DocumentNode.ARRAY && c.getPath().equals(xpath)) {
                  put(row, name, value(c), null);
                }
              }
            }
          }
          break;
        }
      }
    }
  }

  /**
   * True where the path passes, below the base, a repeat element of another table.
   */
  private boolean crossesOtherTable(String base, String xpath) {
    for (int i = base.length() + 1; i <= xpath.length(); i++) {
      if ((i == xpath.length() || xpath.charAt(i) == '/') && isOtherTable(xpath.substring(0, i), repeatElements)) {
        return true;
      }
    }
    return false;
  }

  private void flatten(DocumentNode node, String namePrefix, String pathPrefix, String nodePath, ArrayList<String> paths, LinkedHashMap<String, ArrayList<String>> row) throws RSBException {
    if (pushAttributes) {
      for (Map.Entry<String, String> a : node.attributes.entrySet()) {
        put(row, namePrefix + a.getKey(), a.getValue(), pathPrefix + "@" + a.getKey());
      }
    }
    for (DocumentNode c : node.children) {
      String childPath = nodePath + "/" + c.name;
      if (isOtherTable(childPath, paths)) {
        continue;
      }
      String name = namePrefix + (spacesAsUnderscores ? c.name.replace(' ', '_') : c.name);
      String path = pathPrefix + c.name;
      Object aggregate = aggregateMap.get(childPath);
      if (aggregate != null) {
        put(row, (String) aggregate, c.getText(), path);
      } else if (c.type == DocumentNode.ARRAY) {
        nativeTypes.put(path, "array");
        put(row, name, c.getText(), path);
        for (int i = 0; i < c.children.size() && i < flattenArrays; i++) {
          DocumentNode entry = c.children.get(i);
          String entryName = name + pathDelimiter + i;
          String entryPath = path + "[" + i + "]";
          if (entry.type == DocumentNode.OBJECT && flattenObjects) {
            flatten(entry, entryName + pathDelimiter, entryPath + "/", childPath, paths, row);
          } else {
            put(row, entryName, value(entry), entryPath);
          }
        }
      } else if (c.isLeaf() && !(pushAttributes && !c.attributes.isEmpty())) {
        put(row, name, value(c), path);
      } else if (flattenObjects) {
        if (c.type == DocumentNode.OBJECT) {
          nativeTypes.put(path, "object");
        } else if (c.isLeaf()) {
          // a leaf whose attributes are pushed keeps its text as well
          put(row, name, value(c), path);
        }
        flatten(c, name + pathDelimiter, path + "/", childPath, paths, row);
      } else {
        nativeTypes.put(path, "object");
        put(row, name, c.getText(), path);
      }
    }
  }

  /**
   * True for a path that is a repeat element of a table other than the row's own, in the
   * FLATTENEDDOCUMENTS and RELATIONAL models.
   */
  private boolean isOtherTable(String path, ArrayList<String> paths) {
    if (dataModel.equals("DOCUMENT")) {
      return false;
    }
    for (String p : paths) {
      if (matches(path, p)) {
        return true;
      }
    }
    return false;
  }

  private String value(DocumentNode n) {
    if (n.type == DocumentNode.VALUE && n.quoted && quoteStrings) {
      return JsonReader.quote(n.text);
    }
    return n.getText();
  }

  private void put(LinkedHashMap<String, ArrayList<String>> row, String name, String value, String path) {
    if (dropPrefixCount > 0) {
      String[] parts = StringUtils.split(name, false, "" + pathDelimiter);
      if (parts.length > dropPrefixCount) {
        name = String.join("" + pathDelimiter, java.util.Arrays.copyOfRange(parts, dropPrefixCount, parts.length));
      }
    }
    ArrayList<String> values = row.get(name);
    if (values == null) {
      values = new ArrayList<String>();
      row.put(name, values);
    } else {
      values = new ArrayList<String>(values);
      row.put(name, values);
    }
    if (value != null) {
      // a null keeps its column's place in the row, with no value
      values.add(value);
    }
    if (path != null && !columnPaths.containsKey(name)) {
      columnPaths.put(name, path);
    }
  }

  private static void addUnique(ArrayList<String> list, String value) {
    if (!list.contains(value)) {
      list.add(value);
    }
  }

  /**
   * The column name of a path, such as address.city for address/city and tags.0 for tags[0].
   */
  public static String toColumnName(String path, char delimiter) {
    return path.replace("[", "" + delimiter).replace("]", "").replace('/', delimiter);
  }

  private static String relativePath(DocumentNode top, DocumentNode node) {
    StringBuilder sb = new StringBuilder();
    for (DocumentNode n = node; n != null && n != top; n = n.parent) {
      if (n.parent == null || n.parent.type != DocumentNode.ARRAY) {
        sb.insert(0, sb.length() > 0 ? n.name + "/" : n.name);
      }
    }
    return sb.toString();
  }

  // ---- paths

  /**
   * Takes a JSONPath ($.a.b, $['a'], [*]) or an XPath (/json/a/b) to the XPath form this parser
   * matches.
   */
  public static String toXPath(String path) {
    // a key ending in a space keeps it
    String p = path.stripLeading();
    String rest = "";
    if (p.startsWith("$")) {
      int slash = p.indexOf('/');
      if (slash > 0) {
        rest = p.substring(slash);
        p = p.substring(0, slash);
      }
      p = p.replace("[*]", "").replaceAll("\\['([^']*)'\\]", ".$1").replaceAll("\\[\"([^\"]*)\"\\]", ".$1");
      StringBuilder sb = new StringBuilder("/json");
      for (String step : StringUtils.split(p.substring(1), true, ".")) {
        sb.append('/').append(step);
      }
      p = sb.toString();
    }
    p = (p + rest).replace("[*]", "");
    if (p.length() > 1 && p.endsWith("/")) {
      p = p.substring(0, p.length() - 1);
    }
    return p;
  }

  /**
   * Of the ;-separated paths, the first whose last step is the name (in any case), or null.
   */
  public static String pathNamed(String paths, String name) {
    if (StringUtils.isNullOrEmpty(paths)) {
      return null;
    }
    for (String p : StringUtils.split(paths, true, ";")) {
      String x = toXPath(p);
      if (x.substring(x.lastIndexOf('/') + 1).equalsIgnoreCase(name)) {
        return p;
      }
    }
    return null;
  }

  /**
   * Sets the paths as the item's repeat elements, the table's own first, so that the others are
   * tables of their own.
   */
  public static void setTablePaths(RSBItem item, String table, String paths) throws RSBException {
    item.setAttr("repeatelement", table);
    for (String p : StringUtils.split(paths, true, ";")) {
      if (!p.equals(table)) {
        item.appendAttr("repeatelement", p);
      }
    }
  }

  /**
   * True when the path matches the pattern step by step; a pattern step * or % matches any name.
   */
  static boolean matches(String path, String pattern) {
    String[] a = path.split("/");
    String[] b = pattern.split("/");
    if (a.length != b.length) {
      return false;
    }
    for (int i = 0; i < a.length; i++) {
      if (!(b[i].equals("*") || b[i].equals("%") || b[i].equals(a[i]))) {
        return false;
      }
    }
    return true;
  }

  /**
   * The nodes at an absolute path; an array found on the way stands for its entries.
   */
  public static ArrayList<DocumentNode> select(DocumentNode root, String path) throws RSBException {
    String[] steps = StringUtils.split(path, true, "/");
    ArrayList<DocumentNode> result = new ArrayList<DocumentNode>();
    if (steps.length == 0 || !(steps[0].equals(root.name) || steps[0].equals("*") || steps[0].equals("%"))) {
      return result;
    }
    result.addAll(expand(root));
    return selectSteps(result, steps, 1);
  }

  /**
   * The nodes at a path relative to a node; a step may carry a 0-based index, as in tags[0], and
   * text() stands for the node itself.
   */
  public static ArrayList<DocumentNode> selectRelative(DocumentNode node, String path) throws RSBException {
    ArrayList<DocumentNode> start = new ArrayList<DocumentNode>();
    start.add(node);
    return selectSteps(start, StringUtils.split(path, true, "/"), 0);
  }

  private static ArrayList<DocumentNode> selectSteps(ArrayList<DocumentNode> nodes, String[] steps, int from) {
    for (int s = from; s < steps.length; s++) {
      String step = steps[s];
      if (step.equals("text()") || step.equals(".")) {
        continue;
      }
      if (step.startsWith("[") && step.endsWith("]")) {
        // a name holding a dot, bracketed as the columns list writes it
        step = step.substring(1, step.length() - 1);
      }
      String name = step;
      int index = -1;
      int b = step.indexOf('[');
      if (b > 0 && step.endsWith("]")) {
        index = StringUtils.toInt(step.substring(b + 1, step.length() - 1), -1);
        step = step.substring(0, b);
      }
      ArrayList<DocumentNode> next = new ArrayList<DocumentNode>();
      for (DocumentNode n : nodes) {
        if (step.startsWith("@") && n.type == DocumentNode.ELEMENT) {
          String v = n.attributes.get(step.substring(1));
          if (v != null) {
            DocumentNode a = new DocumentNode(step.substring(1), DocumentNode.VALUE);
            a.text = v;
            next.add(a);
          }
          continue;
        }
        for (DocumentNode c : n.children) {
          if (c.name.equals(name)) {
            // a name holding brackets of its own, such as pos[0]
            next.addAll(expand(c));
          } else if (step.equals("*") || step.equals("%") || c.name.equals(step)) {
            if (index >= 0) {
              ArrayList<DocumentNode> entries = c.type == DocumentNode.ARRAY ? c.children : null;
              if (entries != null && index < entries.size()) {
                next.add(entries.get(index));
              }
            } else {
              next.addAll(expand(c));
            }
          }
        }
      }
      nodes = next;
    }
    return nodes;
  }

  private static ArrayList<DocumentNode> expand(DocumentNode n) {
    ArrayList<DocumentNode> list = new ArrayList<DocumentNode>();
    if (n.type == DocumentNode.ARRAY) {
      list.addAll(n.children);
    } else {
      list.add(n);
    }
    return list;
  }

  /**
   * The repeat element of a document that names none, found level by level from the root: a JSON
   * array at the root or else the first array of objects; in XML the element path with children
   * that occurs most often on the first level where one occurs more than once. Without either,
   * the root is the one row.
   */
  protected String scanRepeatElement(DocumentNode root) {
    if (root.type == DocumentNode.ARRAY) {
      return root.getPath();
    }
    ArrayList<DocumentNode> level = new ArrayList<DocumentNode>();
    level.add(root);
    while (!level.isEmpty()) {
      ArrayList<DocumentNode> next = new ArrayList<DocumentNode>();
      Hashtable<String, Integer> counts = new Hashtable<String, Integer>();
      String best = null;
      for (DocumentNode n : level) {
        for (DocumentNode c : n.children) {
          if (c.type == DocumentNode.ARRAY && !c.children.isEmpty() && c.children.get(0).type == DocumentNode.OBJECT) {
            return c.getPath();
          }
          if (c.type == DocumentNode.ELEMENT && !c.children.isEmpty()) {
            String p = c.getPath();
            int count = counts.containsKey(p) ? counts.get(p) + 1 : 1;
            counts.put(p, count);
            if (best == null || count > counts.get(best)) {
              best = p;
            }
          }
          next.add(c);
        }
      }
      if (best != null && counts.get(best) > 1) {
        return best;
      }
      level = next;
    }
    return root.getPath();
  }

  /**
   * The name of a node, or of its array for an array entry.
   */
  private static String elementName(DocumentNode node) {
    return node.parent != null && node.parent.type == DocumentNode.ARRAY ? node.parent.name : node.name;
  }

  /**
   * Hands each element of the document, with its path and text, to the listener.
   */
  private static void follow(DocumentNode node, ElementListener listener) {
    StringBuilder path = new StringBuilder(node.getPath());
    listener.startElement(path);
    for (DocumentNode c : node.children) {
      follow(c, listener);
    }
    listener.endElement(path, node.isLeaf() ? node.getText() : null);
  }

  /**
   * The checker that looks for error codes and messages in the documents read.
   */
  public void setErrorChecker(ElementListener checker) {
    errorChecker = checker;
  }

  /**
   * Keeps the first value found at each path the element map gives a special name, such as
   * resultcodexpath.
   */
  private void readPathValues(DocumentNode root) throws RSBException {
    Enumeration e = elementMap.keys();
    while (e.hasMoreElements()) {
      String path = (String) e.nextElement();
      String name = (String) elementMap.get(path);
      if (isSpecialName(name)) {
        ArrayList<DocumentNode> found = select(root, toXPath(path));
        if (!found.isEmpty() && found.get(0).getText() != null) {
          pathValues.put(name, found.get(0).getText());
        }
      }
    }
  }

  /**
   * Names that hold '/' or '\' would break paths: they are written ~fs~ and ~bs~.
   */
  private void escapeNames(DocumentNode n) {
    if (n.name.indexOf('/') >= 0 || n.name.indexOf('\\') >= 0) {
      n.name = n.name.replace("/", "~fs~").replace("\\", "~bs~");
      escapedSlashes = true;
    }
    for (DocumentNode c : n.children) {
      escapeNames(c);
    }
  }
}
