/*
 * Shared base for JSON table operations. init pulls the connection, query and parameters out of
 * the context and builds a working item from the input attributes. The static helpers normalise
 * repeat-element paths for vertical tables and derive a table name. The build*Mappings methods
 * turn each schema column into an element path attribute on the input item and then run
 * JsonGetOperation or JsonTableOperation. Without callbacks the run goes through an iterator
 * registered in the context's state store, and pumpRows pushes its rows into this.context, so init
 * must run before any build or pump call.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBIterator;

public class JsonProviderBase
{
  /**
   * Overridden in init by the uriseparator attribute when that attribute is non-empty.
   */
  protected String uriSeparator = ",";
  protected char wildcardChar = '*';
  protected static final String PATH_SEPARATOR = ";";
  protected static final String DATA_MODEL_DOCUMENT = "DOCUMENT";
  protected static final String DATA_MODEL_FLATTENED = "FLATTENEDDOCUMENTS";
  protected static final String DATA_MODEL_RELATIONAL = "RELATIONAL";
  protected static final String FORMAT_JSON = "JSON";
  protected static final String FORMAT_JSON_ROWS = "JSONROWS";
  protected static final String FORMAT_LDJSON = "LDJSON";
  protected static final TableRef ERROR_INFO_TYPE = new TableRef("ErrorInfo");
  protected static final String URI_COLUMN = "URI";
  protected static final String DESCRIPTION_COLUMN = "Description";
  protected Vector rows = new Vector();
  /**
   * Set by init; pumpRows pushes every row it takes from the iterator into this context.
   */
  protected RSBContext context = null;
  protected RSBItem item = null;
  protected ConnectionProperties connection = null;
  protected QueryRequest query;
  protected ParameterList parameters;
  protected RSBIterator iterator;
  /**
   * Chooses the execution path in the build methods: true runs the operation with a callback and a
   * paging helper, false streams through this.iterator and pumpRows.
   */
  protected boolean useCallbacks = false;
  /**
   * Created lazily by the first callback-mode build that has a ResultCollector, then reused by
   * later calls on this instance.
   */
  protected PagerHelper resultBuilder;

  protected void init(RSBContext ctx) throws RSBException {
    this.context = ctx;
    this.connection = ((ConnectionProperties)ctx.getObject("connection"));
    this.query = ((QueryRequest)ctx.getObject("query"));
    this.parameters = ((ParameterList)ctx.getObject("parameters"));

    this.item = ctx.createItem();
    // Input attributes are copied first and AttributeCopier runs second; the separator is read
    // only after both, so it reflects whatever they left in the item.
    StringUtils.copyAttributes(ctx.getInputItem(), this.item, false);

    AttributeCopier.applyAttributes(ctx, this.item);
    this.uriSeparator = StringUtils.defaultIfEmpty(this.item.getAttr("uriseparator"), this.uriSeparator);
  }

  protected static void validateNestedPaths(ArrayList<String> paths, String dataModel) throws RSBException {
    validateNestedPaths(paths.toArray(new String[0]), dataModel);
  }

  protected static void validateNestedPaths(String[] paths, String dataModel) throws RSBException {
    // Only the DOCUMENT model (case-insensitive) forbids nesting, and fewer than two paths cannot
    // nest. Each path is compared with the shortest path seen so far: a longer one must not start
    // with it, and a shorter one must not be its prefix before it becomes the new shortest;
    // equal-length paths are not compared. For example, $.a followed by $.a.b fails because $.a.b
    // starts with $.a.
    if ((!dataModel.toUpperCase().equals("DOCUMENT")) || (paths.length <= 1)) return;
    String shortest = "";
    for (int i = 0; i < paths.length; i++) {
      if (i == 0) {
        shortest = paths[i];
      } else {
        int shortestLength = shortest.length();
        int pathLength = paths[i].length();
        if (shortestLength != pathLength) {
          if (shortestLength < pathLength)
          {
            if (paths[i].startsWith(shortest)) {
              throw new RSBException("JSONProviderOpsCore", "Nested JSONPaths cannot be specified when using the Document Data Model.");
            }
          } else {
            if (shortest.startsWith(paths[i])) {
              throw new RSBException("JSONProviderOpsCore", "Nested JSONPaths cannot be specified when using the Document Data Model.");
            }
            shortest = paths[i];
          }
        }
      }
    }
  }

  protected static String getMetadataUri(RSBItem input)
    throws RSBException
  {
    String uri = input.getAttr("metadatadiscoveryuri");
    // An explicit metadatadiscoveryuri wins; otherwise the first uri value is used, and null is
    // returned when neither is present.
    if ((StringUtils.isNullOrEmpty(uri)) && (input.getAttrCount("uri") > 0)) uri = input.getAttr("uri", 0);
    return uri;
  }

  protected static String resolveTableName(RSBItem input, String uri)
    throws RSBException
  {
    String tableName = "";
    if (StringUtils.isNullOrEmpty(uri)) uri = getMetadataUri(input);
    tableName = input.getAttr("roottablename");
    // A name is derived from the URI only for non-http(s) paths, and only when roottablename is
    // empty. Backslashes become slashes and the last segment loses its final extension, so
    // C:\data\orders.json gives orders; a segment with no dot is used whole.
    if ((!StringUtils.isNullOrEmpty(uri)) && (!uri.toLowerCase().startsWith("http://")) && (!uri.toLowerCase().startsWith("https://")) && (StringUtils.isNullOrEmpty(tableName))) {
      String[] segments = StringUtils.split(uri.replace("\\", "/"), false, "/");
      if (segments.length > 0) {
        String lastSegment = segments[(segments.length - 1)];
        int dot = lastSegment.lastIndexOf(46);
        if (dot >= 0) tableName = lastSegment.substring(0, dot); else
          tableName = lastSegment;
      }
    }
    // Falls back to JSONData when neither roottablename nor the URI produced a name.
    return StringUtils.defaultIfEmpty(tableName, "JSONData");
  }
  /**
   * Rewrites the repeatelement attributes so that, with a vertical table, only the parent table's
   * path is kept, extended by the vertical table name. It returns that parent path, or an empty
   * string when none matched. A path matches when it ends with .parent or /parent, or is $. when
   * the parent is the root table. With parent book and vertical authors, $.store.book becomes
   * $.store.book.authors, while $. becomes $.authors because no dot is added after a trailing dot
   * or slash.
   */
  protected static String applyVerticalTable(RSBItem input, String jsonPath, String tableName, String parentTableName, String verticalTable, String dataModel) throws RSBException {
    String parentPath = "";
    boolean relational = dataModel.toUpperCase().equals("RELATIONAL");
    boolean hasVerticalTable = (!StringUtils.isNullOrEmpty(verticalTable)) ? true : false;
    boolean parentIsRoot = false;
    // The parent counts as the root when its name equals the table name ignoring case, which lets
    // the bare $. path match.
    if (hasVerticalTable) parentIsRoot = parentTableName.equalsIgnoreCase(tableName);
    int repeatCount = input.getAttrCount("repeatelement");
    if (repeatCount > 0) {
      ArrayList repeatElements = new ArrayList();
      for (int k = 0; k < repeatCount; k++) {
        // A value is split on semicolons only when one appears after its first character. Without
        // a vertical table every path is kept as it is.
        if (StringUtils.defaultIfEmpty(input.getAttr("repeatelement", k), "").indexOf(";") > 0) {
          for (String path : StringUtils.split(input.getAttr("repeatelement", k), true, ";")) {
            if (!hasVerticalTable) {
              repeatElements.add(path);
            }
            else
            {
              if ((path.endsWith("." + parentTableName)) || (path.endsWith("/" + parentTableName)) || ((parentIsRoot) && (path.equals("$."))))
              {
                parentPath = path;
                repeatElements.add(path + (((path.endsWith(".")) || (path.endsWith("/"))) ? "" : ".") + verticalTable); } 
            }
          }
        } else {
          String path = input.getAttr("repeatelement", k);
          if (!hasVerticalTable) {
            repeatElements.add(path);
          }
          else
          {
            if ((path.endsWith("." + parentTableName)) || (path.endsWith("/" + parentTableName)) || ((parentIsRoot) && (path.equals("$."))))
            {
              parentPath = path;
              repeatElements.add(path + (((path.endsWith(".")) || (path.endsWith("/"))) ? "" : ".") + verticalTable);
            }
          }
        }
      }
      // Nested paths are checked on the rewritten list, then the old attributes are replaced in
      // order starting at index 0.
      validateNestedPaths(repeatElements, dataModel);

      input.clearAttrs("repeatelement");
      for (int k = 0; k < repeatElements.size(); k++) input.setAttr("repeatelement", (String)repeatElements.get(k), k);
      repeatElements.clear();
    } else {
      // With no repeatelement attributes, the JSONPath input supplies the paths; an empty JSONPath
      // leaves the item untouched and returns an empty parent path.
      if (StringUtils.isNullOrEmpty(jsonPath)) {
        return parentPath;
      }
      String[] paths = StringUtils.split(jsonPath, true, ";");
      validateNestedPaths(paths, dataModel);

      String verticalPath = "";
      // Only the first path that matches the parent is used, and its extended form becomes
      // verticalPath.
      if (hasVerticalTable) {
        for (String path : paths) {
          if ((path.endsWith("." + parentTableName)) || (path.endsWith("/" + parentTableName)) || ((parentIsRoot) && (path.equals("$."))))
          {
            parentPath = path;
            verticalPath = path + (((path.endsWith(".")) || (path.endsWith("/"))) ? "" : ".") + verticalTable;
            break;
          }
        }
      }

      int k = 0;
      for (String path : paths) {
        String element = path;
        if (hasVerticalTable) {
          // The parent path is written with the vertical table appended. In the RELATIONAL model
          // other paths are dropped; otherwise they are kept only if they begin with verticalPath.
          // When no path matched, verticalPath stays empty, so every other path passes. k counts
          // written entries, which keeps the kept paths contiguous from index 0.
          if (path.equals(parentPath))
            element = element + (((path.endsWith(".")) || (path.endsWith("/"))) ? "" : ".") + verticalTable;
          else if ((relational) || 
            (!element.startsWith(verticalPath))) {
            continue;
          }
        }
        input.setAttr("repeatelement", element, k);
        k++;
      }

      // A vertical table that led to no written path means no JSONPath ended with the parent
      // table, and this is reported as an error.
      if ((k == 0) && (!StringUtils.isNullOrEmpty(verticalTable))) {
        throw new RSBException("JSONGet", "Invalid vertical table specified for the provided JSONPaths.  The vertical table must start with the last element in the JSONPath.");
      }
    }
    return parentPath;
  }

  public void buildSchemaMappings(RSBContext ctx, Object schema, RSBItem input)
    throws RSBException
  {
    buildSchemaMappings(ctx, schema, input, null);
  }
  public void buildSchemaMappings(RSBContext ctx, Object schema, RSBItem input, RSBCallback callback) throws RSBException {
    ResultCollector collector = null;
    RSBItem[] columnItems = null;
    // The schema is accepted either as a ResultCollector or as an array of column items; anything
    // else, including null, is rejected.
    if ((schema instanceof ResultCollector))
      collector = (ResultCollector)schema;
    else if ((schema instanceof RSBItem[]))
      columnItems = (RSBItem[])schema;
    else {
      throw new RSBException("JSONProviderOps", "Invalid Schema Object Specified.");
    }

    // Non-empty RepeatElement values are copied under the lowercase name at the same index. The
    // first value, or an empty string, is the prefix for relative column paths.
    for (int i = 0; i < input.getAttrCount("RepeatElement"); i++) {
      String element = StringUtils.defaultIfEmpty(input.getAttr("RepeatElement", i), "");
      if (!StringUtils.isNullOrEmpty(element)) input.setAttr("repeatelement", element, i);
    }
    String repeatElement;
    String element = repeatElement = StringUtils.defaultIfEmpty(input.getAttr("RepeatElement", 0), "");
    // A slash is inserted between the repeat element and a relative path unless the repeat element
    // already ends with one.
    boolean addSlash = !element.endsWith("/");

    for (int i = 0; i < input.getAttrCount("SubRepeatElement"); i++) {
      element = StringUtils.defaultIfEmpty(input.getAttr("SubRepeatElement", i), "");
      // One trailing slash is trimmed, and each value is stored under its own numbered name,
      // starting with subrepeatelement#1.
      if ((!StringUtils.isNullOrEmpty(element)) && 
        (element.lastIndexOf("/") == element.length() - 1)) {
        element = element.substring(0, element.length() - 1);
      }
      input.setAttr("subrepeatelement#" + (i + 1), element);
    }

    int columnCount;
    if (collector != null) columnCount = collector.getColumnCount(); else
      columnCount = columnItems.length;
    for (int col = 0; col < columnCount; col++) {
      String xpath = collector != null ? StringUtils.defaultIfEmpty(collector.getColumnAttr(col, "other:xPath"), "") : StringUtils.defaultIfEmpty(columnItems[col].getAttr("other:xPath"), "");

      // Index detection runs unless indexxpathnodes is set to a false value. An index such as [0]
      // or [i] after the first character sets indexparentnodes to TRUE. A path that itself begins
      // with [ and a digit, such as [0]/name, turns addSlash off, and it stays off for all
      // following columns.
      if ((StringUtils.isNullOrEmpty(input.getAttr("indexxpathnodes"))) || (StringUtils.toBoolean(input.getAttr("indexxpathnodes"), true))) {
        int openBracket = xpath.indexOf('[');
        int closeBracket = xpath.indexOf(']');
        if ((openBracket > 0) && (openBracket < closeBracket)) {
          String index = xpath.substring(openBracket + 1, closeBracket);
          if ((StringUtils.isInteger(index)) || (index.toLowerCase().equals("i"))) input.setAttr("indexparentnodes", "TRUE");
        }
        else if ((openBracket == 0) && (xpath.length() > 2) && (StringUtils.isNumeric(xpath.substring(1, 2)))) addSlash = false;
      }
      String basePath = "";
      String columnName;
      String attrValue;
      if (collector != null) {
        columnName = collector.getColumnName(col);
      }
      else {
        columnName = columnItems[col].getAttr("columnname");
        if (columnName == null) columnName = columnItems[col].getAttr("info:name");
      }
      int openBrace;
      if (xpath.length() > 0) {
        openBrace = xpath.indexOf('{');
        int closeBrace = xpath.indexOf('}');
        // A path beginning with {name} is resolved against the input attribute of that name. Text
        // after the closing brace is appended directly to the attribute's value, and a bare {name}
        // yields value/columnName; when the attribute is empty the path is left unchanged. Other
        // paths not starting with / are made relative to the repeat element. A column with no path
        // uses its column name, so repeat element /json/items and column price give
        // /json/items/price.
        if ((openBrace == 0) && (openBrace < closeBrace)) {
          attrValue = input.getAttr(xpath.substring(openBrace + 1, closeBrace));
          if (!StringUtils.isNullOrEmpty(attrValue)) {
            basePath = attrValue;
            if (closeBrace != xpath.length() - 1) {
              xpath = basePath + xpath.substring(closeBrace + 1);
            } else {
              if (!basePath.endsWith("/")) basePath = basePath + "/";
              xpath = basePath + columnName;
            }
          }
        } else if (!xpath.startsWith("/")) {
          xpath = repeatElement + (addSlash ? "/" : "") + xpath;
        }
      } else {
        xpath = repeatElement + (addSlash ? "/" : "") + columnName;
      }

      attrValue = collector != null ? StringUtils.defaultIfEmpty(collector.getColumnAttr(col, "other:valueformat"), "").toLowerCase() : StringUtils.defaultIfEmpty(columnItems[col].getAttr("other:valueformat"), "").toLowerCase();

      // The lowercased valueformat decides which pair of path and name attributes receives the
      // column; any other value, including none, becomes a plain element mapping.
      if (attrValue.equals("delimited")) {
        input.setAttr("delimitedpath#", xpath);
        input.setAttr("delimitedname#", columnName);
      } else if (attrValue.equals("aggregate")) {
        input.setAttr("aggregatepath#", xpath);
        input.setAttr("aggregatename#", columnName);
      } else {
        input.setAttr("elementmappath#", xpath);
        input.setAttr("elementmapname#", columnName);
      }
    }

    if (collector != null) {
      // Query settings are applied only for a ResultCollector schema, and the paging helper is
      // created and configured only in callback mode.
      BuilderHelper.applyQuery(this.query, collector, input);
      if (this.useCallbacks) {
        if (this.resultBuilder == null) this.resultBuilder = new PagerHelper(input, this.query);
        this.resultBuilder.setPagingParams(input, ctx);
      }
    }

    if (this.useCallbacks) {
      ctx.call(new JsonGetOperation(), input, callback);
    } else {
      // Without callbacks the iterator's queue holds five pages, which is 5000 rows at the default
      // page size of 1000, and its timeout comes from the connection with 60 as the default. The
      // iterator is registered in the state store under the iteratorid input before the first page
      // is pumped.
      int pageSize = StringUtils.toInt(input.getAttr("pagesize"), 1000);
      this.iterator = ctx.iterate(new JsonGetOperation(), input);
      this.iterator.setOverflowPolicy(1);
      this.iterator.setTimeout(this.connection.getInt("timeout", 60));
      this.iterator.setQueueSize(pageSize * 5);
      ObjectRegistry stateStore = (ObjectRegistry)ctx.getObject("statestore");
      IteratorHolder holder = new IteratorHolder();
      holder.iterator = this.iterator;
      stateStore.put(input.getAttr("iteratorid"), holder);
      pumpRows(input, pageSize, stateStore);
    }
  }

  public void buildRelationalMappings(RSBContext ctx, Object schema, RSBItem input) throws RSBException {
    buildRelationalMappings(ctx, schema, input, null);
  }

  public void buildRelationalMappings(RSBContext ctx, Object schema, RSBItem input, RSBCallback callback) throws RSBException {
    buildMappingsWithVector(ctx, null, schema, input, callback);
  }

  public void buildMappingsWithVector(RSBContext ctx, Vector<String> columns, Object schema, RSBItem input, RSBCallback callback) throws RSBException {
    String attrValue = "";
    // The jsonformat input, JSON by default, is compared upper-cased, so jsonrows also selects row
    // mode.
    String format = StringUtils.defaultIfEmpty(input.getAttr("jsonformat"), "JSON").toUpperCase();
    boolean jsonRows = format.equals("JSONROWS");

    ResultCollector collector = null;
    RSBItem[] columnItems = null;
    if ((schema instanceof ResultCollector)) {
      collector = (ResultCollector)schema;
    }
    else if ((schema instanceof RSBItem[]))
      columnItems = (RSBItem[])schema;
    else
      throw new RSBException("JSONProviderOps", "Invalid Schema Object Specified.");
    String path;
    for (int i = 0; i < input.getAttrCount("RepeatElement"); i++) {
      path = StringUtils.defaultIfEmpty(input.getAttr("RepeatElement", i), "");
      if (!StringUtils.isNullOrEmpty(path)) input.setAttr("repeatelement", path, i);
    }

    String repeatElement = StringUtils.defaultIfEmpty(input.getAttr("RepeatElement", 0), "");
    boolean addSlash = !repeatElement.endsWith("/");

    String columnName;
    int columnCount;
    if (collector != null) columnCount = collector.getColumnCount(); else
      columnCount = columnItems.length;
    // Mappings are keyed by lowercase column name, so names that differ only in case overwrite
    // each other. Hashtable enumeration later emits them in no fixed order.
    Hashtable mappings = new Hashtable();

    for (int col = 0; col < columnCount; col++) {
      path = collector != null ? StringUtils.defaultIfEmpty(collector.getColumnAttr(col, "other:xPath"), "") : StringUtils.defaultIfEmpty(columnItems[col].getAttr("other:xPath"), "");

      boolean pushElementName = collector != null ? StringUtils.toBoolean(collector.getColumnAttr(col, "other:pushElementName"), false) : StringUtils.toBoolean(columnItems[col].getAttr("other:pushElementName"), false);

      String basePath = "";
      if (collector != null) {
        columnName = collector.getColumnName(col);
      }
      else {
        columnName = columnItems[col].getAttr("columnname");
        if (columnName == null) columnName = columnItems[col].getAttr("info:name");
      }
      int currency;
      // A column whose type code is 3 is also listed under currencyname#; the code comes from the
      // collector, or from the column's datatypename with varchar as the default.
      if (collector != null) currency = collector.getColumnType(columnName) == 3 ? 1 : 0;
      else {
        currency = SqlTypes.getTypeCode(StringUtils.defaultIfEmpty(columnItems[col].getAttr("datatypename"), "varchar")) == 3 ? 1 : 0;
      }if (currency != 0) {
        input.setAttr("currencyname#", columnName);
      }
      // In JSONROWS mode a path is taken as given, or is the column name when empty, with no brace
      // or repeat-element resolution.
      if (jsonRows) {
        if (StringUtils.isNullOrEmpty(path)) path = columnName;
      }
      else if (path.length() > 0) {
        int openBrace = path.indexOf('{');
        int closeBrace = path.indexOf('}');
        if ((openBrace == 0) && (openBrace < closeBrace)) {
          attrValue = input.getAttr(path.substring(openBrace + 1, closeBrace));
          if (!StringUtils.isNullOrEmpty(attrValue)) {
            basePath = attrValue;
            if (closeBrace != path.length() - 1) {
              path = basePath + path.substring(closeBrace + 1);
            } else {
              if (!basePath.endsWith("/")) basePath = basePath + "/";
              path = basePath + columnName;
            }
          }
        } else if (!path.startsWith("/")) {
          path = repeatElement + (addSlash ? "/" : "") + path;
        }
      } else {
        path = repeatElement + (addSlash ? "/" : "") + columnName;
      }

      // Columns flagged pushElementName get their own mapping attributes with a lowercase name and
      // are kept out of the mappings table.
      if (pushElementName) {
        input.setAttr("repeatnameelementmappath#", path);
        input.setAttr("repeatnameelementmapname#", columnName.toLowerCase());
      } else {
        mappings.put(columnName.toLowerCase(), path);
      }
      // Each extra column named columnName.<rest> that is not yet mapped has the path extended
      // part by part: integer parts become indexes and others become child elements. So
      // address.lines.0 under /json/address becomes /json/address/lines[0].
      if (columns != null) {
        for (String column : columns) {
          if ((!column.startsWith(columnName + ".")) || (mappings.containsKey(column))) continue;
          String columnPath = path;
          String[] parts = StringUtils.split(column, true, ".");
          for (int i = 1; i < parts.length; i++) {
            if (StringUtils.isInteger(parts[i])) columnPath = columnPath + "[" + parts[i] + "]"; else
              columnPath = columnPath + "/" + parts[i];
          }
          mappings.put(column.toLowerCase(), columnPath);
        }
      }
    }
    Object keys = mappings.keys();
    while (((Enumeration)keys).hasMoreElements()) {
      String name = (String)((Enumeration)keys).nextElement();
      // Row-mode mappings go onto this.item as name and alias attributes; the others go onto the
      // input item as path and name pairs.
      if (jsonRows) {
        this.item.setAttr("rowcolumnmapname#", (String)mappings.get(name));
        this.item.setAttr("rowcolumnmapalias#", name);
      } else {
        input.setAttr("elementmappath#", (String)mappings.get(name));
        input.setAttr("elementmapname#", name);
      }
    }

    if (collector != null) {
      BuilderHelper.applyQuery(this.query, collector, input);
      if (this.useCallbacks) {
        if (this.resultBuilder == null) this.resultBuilder = new PagerHelper(input, this.query);
        // Row mode uses token paging, which also receives this.item; other formats use
        // applyPagingParams.
        if (jsonRows)
          this.resultBuilder.setTokenPagingParams(input, ctx, jsonRows, this.item);
        else
          this.resultBuilder.applyPagingParams(input, ctx, jsonRows);
      }
    }
    JsonTableOperation operation;
    if (this.useCallbacks) {
      ctx.call(new JsonTableOperation(), input, callback);
    } else {
      operation = new JsonTableOperation();
      int pageSize = StringUtils.toInt(input.getAttr("pagesize"), 1000);
      this.iterator = ctx.iterate(operation, input);
      this.iterator.setOverflowPolicy(1);
      this.iterator.setQueueSize(pageSize * 5);
      this.iterator.setTimeout(this.connection.getInt("timeout", 60));
      ObjectRegistry stateStore = (ObjectRegistry)ctx.getObject("statestore");
      IteratorHolder holder = new IteratorHolder();
      holder.iterator = this.iterator;
      // The operation is also stored under the fixed key getop, alongside the iterator stored
      // under iteratorid.
      CachedState cachedState = new CachedState();
      cachedState.operation = operation;
      stateStore.put(input.getAttr("iteratorid"), holder);
      stateStore.put("getop", cachedState);
      pumpRows(input, pageSize, stateStore);
    }
  }

  public int pumpRows(RSBItem input, int maxRows) throws RSBException {
    return pumpRows(input, maxRows, null);
  }

  // Pushes rows from the iterator into the context until maxRows rows were pushed or the iterator is finished.
  public int pumpRows(RSBItem input, int maxRows, ObjectRegistry stateStore) throws RSBException {
    // The first check, and each check after a pause, passes -1 to hasNext; checks right after a
    // push pass 0. Rows are pushed back to back until maxRows is reached or the iterator finishes;
    // otherwise the loop sleeps 1 ms and checks again. The count rises before the limit is
    // checked, so a maxRows of 0 or less still pushes one row when one is available.
    boolean block = true;
    int pushed = 0;
    try {
      while (true) {
        if (this.iterator.hasNext(block ? -1 : 0)) {
          pushed++;
          this.iterator.push(this.context);
          block = false;
          if ((pushed < maxRows) && (!this.iterator.isFinished())) {
            continue;
          }
        }
        // An interrupt during the pause ends pumping early and returns the number of rows pushed
        // so far, with the interrupt status already cleared by sleep.
        try { Thread.sleep(1L); } catch (InterruptedException e) {
          return pushed;
        }
        if ((pushed >= maxRows) || (this.iterator.isFinished())) {
          return pushed;
        }
        block = true;
      }
    }
    catch (RSBException e) {
      // When a state store is given, the cause chain is searched for the server exception type
      // tested below. If one is found, the iterator entry and the getop entry are removed. Errors
      // during that cleanup are ignored, and the original exception is always rethrown.
      if (stateStore != null) {
        try {
          Throwable cause = e.getCause();
          while (cause != null) {
            if ((cause instanceof SharePointServerException)) {
              stateStore.remove(input.getAttr("iteratorid"));
              stateStore.remove("getop");
              break;
            }
            cause = cause.getCause();
          }
        }
        catch (Exception ignored) {
        }
      }
      throw e;
    }
  }

  public void clearErrorInfo() throws RSBException {
    try {
      // Any failure is rethrown as an RSBException with an empty code and the original message.
      this.connection.getTableStore().dropTable(ERROR_INFO_TYPE);
    } catch (Exception e) {
      throw new RSBException("", e.getMessage());
    }
  }

  public void writeErrorInfo(JsonTableOperation operation) throws RSBException
  {
    try {
      // The old ErrorInfo table is dropped first, so a run with no failed URIs leaves no stale
      // error rows. Each failed URI is paired with the failure message at the same index, giving
      // one row per URI in the two-column table.
      clearErrorInfo();
      if ((operation == null) || (operation.getFailedUris() == null) || (operation.getFailedUris().size() == 0)) return;

      TableStore store = this.connection.getTableStore();
      ColumnInfo[] columns = new ColumnInfo[2];
      columns[0] = new ColumnInfo(URI_COLUMN, 12, 2000);
      columns[1] = new ColumnInfo(DESCRIPTION_COLUMN, 12, 2000);
      store.createTable(ERROR_INFO_TYPE, columns);

      for (int i = 0; i < operation.getFailedUris().size(); i++) {
        Vector row = new Vector();
        row.add(operation.getFailedUris().get(i));
        row.add(operation.getFailureMessages().get(i));
        store.insertRow(ERROR_INFO_TYPE, row);
      }
    } catch (Exception e) {
      // Exceptions, including those from clearErrorInfo, are wrapped again with an empty code,
      // keeping only the message.
      throw new RSBException("", e.getMessage());
    }
  }
}
