/*
 * Shared base for SharePoint write operations that run as batches. initialize has to run first: it
 * takes the connection, query and parameters from the context and prepares one working item that
 * carries the input attributes, connection settings and equality filters. processBatch reads the
 * rows of the query's temporary table, lays them out as indexed attributes on that item, and hands
 * the item to the add, update or delete list-item operation. handleBatchResults then turns the
 * SOAP reply into a LastResultInfo table with one row per result. The static helpers split
 * multi-value XML, trim lookup values, derive file names and parent paths, number repeated names
 * and issue a keyed update.
 */
package NorriTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public class SharePointBatchBase {
  /**
   * Cleared before each batch call and before parsing results; processBatch treats it being still
   * empty after the operation call as a failure.
   */
  protected Vector pendingItems = new Vector();
  protected RSBContext context = null;
  protected RSBItem item = null;
  protected ConnectionProperties connection = null;
  protected ParameterList parameters;
  protected QueryRequest query = null;
  protected BatchState batch;
  protected RSBItem inputItem = null;

  public static final String IS_VERSION_VIEW = "isversionview";
  public static final String ORIGINAL_TABLE_NAME = "originaltablename";
  public static final String ORIGINAL_TABLE_ID = "originaltableid";

  protected static final String SUBSITE_SUFFIX = "_subsite"; // The SubSite
                                                             // table suffix
  protected static final String DATASOURCE_TYPE_KEY = "other:datasourcedatatype";
  protected static final String BASE_TYPE_KEY = "other:frombasetype";
  protected static final String DISPLAY_NAME_KEY = "other:displayname";
  protected static final String FILTERABLE = "Filterable";
  protected static final String VERSIONS_SUFFIX = "_Versions";

  /**
   * Path of each Result element in the UpdateListItems SOAP response; it serves both as the row
   * path and as the prefix of the field mappings.
   */
  private static final String UPDATE_RESULT_PATH = "/Envelope/Body/UpdateListItemsResponse/UpdateListItemsResult/Results/Result";

  protected void initialize(RSBContext context) throws RSBException {
    this.context = context;
    this.inputItem = context.getInputItem();
    this.item = context.createItem();
    // The working item starts from the input item's attributes, and everything set later goes onto
    // this item.
    StringUtils.copyAttributes(context.getInputItem(), this.item, false);

    // The context must hold objects named connection, query and parameters of these types, or the
    // casts throw ClassCastException.
    this.connection = (ConnectionProperties) context.getObject("connection");
    this.query = (QueryRequest) context.getObject("query");
    this.parameters = (ParameterList) context.getObject("parameters");
    this.batch = new BatchState();

    SharePointConnectionSetup.applyConnectionProperties(context, item,
        connection);
    addFilterAttrs(this.query, item);
    this.item.setAttr("preauthenticate", "true");
  }

  /*
   * Runs a bulk insert, update or delete from the rows of the temporary table
   * of the query. Returns false when the query has no temporary table.
   */
  protected boolean processBatch(String operation, RSBCallback callback)
      throws RSBException {
    // Returned false when no source query is found, for example an update whose statement is not a
    // SubqueryCondition.
    boolean processBatch = false;
    KeyMaterial kd = null;
    String batchtype = "";
    // The operation name selects both the batch kind and the callback class; a callback of another
    // type makes the cast throw ClassCastException.
    if (operation.equals("spsUpdate")) {
      batchtype = "update";
      // continueonerror is passed on only when the caller set it to a non-empty value.
      if (!StringUtils.isNullOrEmpty(((UpdateOperation) callback).inputItem
          .getAttr("continueonerror"))) {
        item.setAttr("continueonerror", ((UpdateOperation) callback).inputItem
            .getAttr("continueonerror"));
      }
      // Update and delete batch only when the statement is a SubqueryCondition, and they read its
      // inner query.
      kd = query.getStatement() instanceof SubqueryCondition ? ((SubqueryCondition) query.getStatement()).getQuery() : null;
    } else if (operation.equals("spsDelete")) {
      batchtype = "delete";
      if (!StringUtils.isNullOrEmpty(((SpsDeleteOperation) callback).inputItem
          .getAttr("continueonerror"))) {
        item.setAttr("continueonerror", ((SpsDeleteOperation) callback).inputItem
            .getAttr("continueonerror"));
      }
      kd = query.getStatement() instanceof SubqueryCondition ? ((SubqueryCondition) query.getStatement()).getQuery() : null;
    } else if (operation.equals("spsInsert")) {
      batchtype = "insert";
      if (!StringUtils.isNullOrEmpty(((SharePointInsertOperation) callback).inputItem
          .getAttr("continueonerror"))) {
        item.setAttr("continueonerror", ((SharePointInsertOperation) callback).inputItem
            .getAttr("continueonerror"));
      }
      // Inserts always take the InsertCommand's query; a null query skips the batch here too.
      kd = ((InsertCommand) query.getStatement()).getQuery();
    }
    if (kd != null) {
      processBatch = true;
      boolean displayName = StringUtils.toBoolean(
          connection.get("UseDisplayNames"), false);
      String temptablename = "";

      // read the rows of the temporary table
      RSBItem[] sitems;
      String tablename = "";
      temptablename = kd.getTableName();
      // Without a temporary table name there are no rows to send, so the operation stops with an
      // error.
      if (temptablename.equals(""))
        throw new ConnectorException(
            "Unable to determine the name of the temporary table used to perform the bulk operation!");
      // tablename starts as the statement's table and may be replaced below by the internal list
      // name.
      tablename = query.getStatement().getTableName();
      // Target table columns keyed by lower-cased remarks; see getColumnMap.
      Hashtable inputColumns = getColumnMap(query.getStatement().getTable());
      TableStore tb = connection.getTableStore();

      try {
        sitems = tb.readItems(temptablename);
      } catch (Exception ex) {
        throw new RSBException("", StringUtils.describe(ex));
      }

      try {
        // use the internal list name when the table is known
        StreamedTableFinder finder = new StreamedTableFinder(
            connection.getTables(null, null, null));
        // Tables not found keep the name taken from the statement.
        if (finder.hasTable(tablename)) {
          tablename = finder.getTableProperty(tablename,
              "internaltablename");
        }

      } catch (Exception e) {
        throw LocalizedMessages.newException("SharePoint Exception",
            StringUtils.describe(e));
      }

      item.setAttr("List", tablename);

      // Number of rows sent; three temporary rows give ItemCount '3'.
      item.setAttr("ItemCount", sitems.length + "");
      Vector columns = new Vector();
      // Row i writes its values at index i. Each distinct column takes the next fieldname and
      // format slot the first time any row uses it, so rows {a} and {a, b} give slot 0 = a and
      // slot 1 = b.
      for (int i = 0; i < sitems.length; i++) {
        RSBItem sitem = sitems[i];
        for (int j = 0; j < sitem.listAttrs().length; j++) {
          String keyColumn = sitem.listAttrs()[j].toString().toLowerCase();
          // Attribute names are lower-cased to match the lower-cased remarks keys; one unmatched
          // column aborts the whole batch.
          FieldInfo ci = (FieldInfo) inputColumns.get(keyColumn);
          if (ci == null) {
            throw new ConnectorException("The '" + keyColumn
                + "' column is not found in table.");
          }

          if (!columns.contains(ci.name.toLowerCase())) {
            item.setAttr("fieldname", ci.name, columns.size());
            item.setAttr("format", ci.format + "", columns.size());
            columns.add(ci.name.toLowerCase());
          }

          String columnName = ci.name.toLowerCase();
          // With UseDisplayNames on, the value is read under the lower-cased attribute name;
          // otherwise it is read under the internal column name.
          String columnValue = sitem.getAttr(displayName ? keyColumn : ci.name);
          // The null marker is sent as an empty string.
          if (SpecialValues.NULL_VALUE.equals(columnValue)) {
            item.setAttr(columnName, "", i);
          } else {
            item.setAttr(columnName, columnValue, i);
          }
        }
      }

      // Cleared right before the call, so only items produced by this batch count toward the check
      // below.
      pendingItems.clear();
      if (batchtype.equals("insert")) {
        ((SessionContextWrapper) context).call(new AddListItemOperation(),
            item, callback);
      } else if (batchtype.equals("update")) {

        // Update and delete set a fixed placeholder itemid; the insert path sets none.
        item.setAttr("itemid", "placeholder");
        ((SessionContextWrapper) context).call(new UpdateListItemOperation(), item,
            callback);
      } else if (batchtype.equals("delete")) {

        item.setAttr("itemid", "placeholder");
        ((SessionContextWrapper) context).call(new DeleteListItemOperation(), item,
            callback);
      }
      if (pendingItems.size() == 0)
        throw new ConnectorException("Unable to process the batch operation!");
    }

    return processBatch;
  }

  // parse the returned xml and store the results in the LastResultInfo table
  protected void handleBatchResults(Vector resultsItems) throws RSBException {
    TableStore tb = connection.getTableStore();
    ColumnInfo[] columns = new ColumnInfo[1];
    columns[0] = new ColumnInfo("Id", Types.VARCHAR, 30);
    try {
      // Any drop failure is ignored, for example when the table does not exist yet, so each call
      // rebuilds LastResultInfo from scratch.
      tb.dropTable("LastResultInfo");
    } catch (Exception ex) {
    }

    try {
      tb.createTable(new TableRef("LastResultInfo"), columns);
    } catch (Exception ex) {
      throw new RSBException("", StringUtils.describe(ex));
    }

    // Only the soapresponse of the first item is parsed, so resultsItems must not be empty.
    AttributeSet ci = (AttributeSet) resultsItems.get(0);
    String resultsXml = ci.getAttr("soapresponse");

    pendingItems.clear();

    // parse the response.
    Hashtable mappings = new Hashtable();
    XmlItemReader parser = new XmlItemReader(context);
    // Namespaces are ignored so that the unprefixed path matches the SOAP elements.
    parser.setIgnoreNamespaces(true);

    // Each Result element becomes one parsed item carrying its ID attribute, ErrorCode and
    // ErrorText.
    mappings.put(UPDATE_RESULT_PATH + "@ID", "methodid");
    mappings.put(UPDATE_RESULT_PATH + "/ErrorCode", "errorcode");
    mappings.put(UPDATE_RESULT_PATH + "/ErrorText", "errortext");

    parser.setMappings(mappings, UPDATE_RESULT_PATH, false);
    parser.write(resultsXml);
    parser.close();
    ArrayList results = parser.getItems();

    HashMap indexMap = null;
    for (int i = 0; i < results.size(); i++) {
      RSBItem result = (RSBItem) results.get(i);
      String methodid = result.getAttr("methodid");
      String errorcode = result.getAttr("errorcode");
      // Only the exact code 0x00000000 counts as success; any other code, in any spelling, is a
      // failure.
      boolean success = errorcode.equals("0x00000000");
      String errmsg = result.getAttr("errortext");
      String errdesc;
      errdesc = errmsg;
      // the id is the part before the comma
      String id = methodid.substring(0, methodid.indexOf(","));

      RSBItem ri = ItemFactory.create();
      ri.useVectorItem(true);
      Vector vals = new Vector();

      if (indexMap == null) {
        // set the map once.
        int index = 0;
        indexMap = new HashMap();
        indexMap.put("Success", index++);
        indexMap.put("ErrorStatusCode", index++);
        indexMap.put("ErrorMessage", index++);
        indexMap.put("ErrorDescription", index++);
        indexMap.put("AffectedRows", index++);
        indexMap.put("ID", index++);
      }
      // Values are added in the same order as the indexes in indexMap, so position i holds the
      // field mapped to i.
      vals.add(success + "");
      vals.add(errorcode + "");
      vals.add(errmsg);
      vals.add(errdesc);
      vals.add("1"); // one item affected
      vals.add(id);
      ri.setKeyIndex(indexMap);
      ri.setValues(vals);

      try {
        tb.insertItem("LastResultInfo", ri);
      } catch (Exception ex) {
        throw new RSBException("", StringUtils.describe(ex));
      }
    }
  }

  /**
   * Maps lower-cased column remarks to a FieldInfo holding the internal column name and data type.
   * Columns that share remarks overwrite each other, and the last one wins.
   */
  protected Hashtable getColumnMap(TableRef column) throws RSBException {
    Hashtable allColumnMap = new Hashtable();
    String tableName = column.getTableName();
    String catalogName = column.getCatalog();
    String schemaName = column.getSchema();
    try {
      ColumnInfo[] allinfo = AppAttributeUtil.getColumns(connection,
          catalogName, schemaName, tableName);
      // key by remarks, keep the internal column name and the data type
      for (ColumnInfo ci : allinfo) {
        String remarks = ci.getRemarks();
        FieldInfo newCI = new FieldInfo(
            ci.getProperty("internalcolumnname"), ci.getDataType());
        allColumnMap.put(remarks.toLowerCase(), newCI);
      }
    } catch (Exception ex) {
      throw LocalizedMessages.newException("SharePoint Exception",
          StringUtils.describe(ex));
    }
    return allColumnMap;
  }

  /**
   * Cuts a value after the first ';#' and keeps the delimiter, so '12;#Name' becomes '12;#'. Null,
   * empty and delimiter-free values come back unchanged.
   */
  protected String trimLookupValue(String value) throws RSBException {
    String trimedted = value;
    if (!StringUtils.isNullOrEmpty(value)) {
      final String deli = ";#";
      int index = value.indexOf(deli);
      if (index >= 0) {
        trimedted = value.substring(0, index + deli.length());
      }
    }
    return trimedted;
  }

  /**
   * Returns the text after the last slash, so 'Docs/a/b.txt' gives 'b.txt'. A path ending in a
   * slash gives an empty string, and a path with no slash comes back unchanged.
   */
  protected static String getFileName(String filePath) throws RSBException {
    String fileName = filePath;
    if (filePath.contains("/")) {
      fileName = filePath.substring(filePath.lastIndexOf('/') + 1,
          filePath.length());
    }
    return fileName;
  }

  /**
   * 'Docs/a/b.txt' gives 'Docs/a'; null, empty or slash-free paths give an empty string.
   */
  protected static String getParentPath(String filePath) {
    String parentPath = "";

    if (!StringUtils.isNullOrEmpty(filePath) && filePath.contains("/")) {
      parentPath = filePath.substring(0, filePath.lastIndexOf("/"));
    }
    return parentPath;
  }

  /**
   * Internal column name and data type code built by getColumnMap; processBatch sends format as
   * the format attribute.
   */
  class FieldInfo {
    public String name;
    public Integer format;

    public FieldInfo(String name, int format) {
      this.name = name;
      this.format = format;
    }
  }

  /**
   * Updates the row whose ID equals id. Each key value goes onto the item as an attribute and into
   * a synthetic statement that sets the column to that string. The statement then replaces the
   * context's query object before UpdateOperation runs.
   */
  protected static void updateByKey(RSBContext context, String tableName,
      Hashtable<String, String> keyValues, String id) throws RSBException {
    RSBItem item;
    try {
      item = ItemFactory.create();
      // The last path segment of tableName becomes the caption and the statement's table.
      String caption = getFileName(tableName);
      item.setAttr("operationname", "spsUpdate");
      item.setAttr("ID", id);
      item.setAttr("library", tableName); // table
      item.setAttr("table", caption); // caption

      ExistsSubquery select = new ExistsSubquery(null);
      TableRef column = new TableRef(null, null, caption);
      ColumnDefList columns = new ColumnDefList();

      String key;
      for (Enumeration e = keyValues.keys(); e.hasMoreElements();) {
        key = (String) e.nextElement();
        item.setAttr(key, keyValues.get(key));
        columns.add(new AliasedExpr(key, new ColumnRef(new AlgorithmParams(
            DataType.STRING, keyValues.get(key)))));
      }

      select.setTable(column);
      select.setColumns(columns);
      select.setCriteria(new ComparisonCondition(new AliasedExpr("ID"),
          ComparisonOperator.EQUAL,
          new ColumnRef(new AlgorithmParams(DataType.STRING, id))));
      context.setObject("query", new QueryRequest(null, select, OperationType.UPDATE));
      ((SessionContextWrapper) context).call(new UpdateOperation(), item);
    } catch (Exception ex) {
      throw LocalizedMessages.newException("SharePoint Exception",
          StringUtils.describe(ex));
    }
  }

  /**
   * A value starting with <VALUES>, in any case, is parsed as XML, and the '_' attribute of each
   * /Values/Value item becomes one element. Any other value comes back as a single element, and
   * null or empty input gives an empty array.
   */
  protected static String[] splitValues(RSBContext context,
      String multiValues) throws RSBException {
    if (StringUtils.isNullOrEmpty(multiValues)) {
      return new String[] {};
    }
    if (multiValues.toUpperCase().startsWith("<VALUES>")) {
      XmlItemReader parser = new XmlItemReader(context);
      parser.parse(multiValues, (Hashtable) null, "/Values/Value", true);
      ArrayList items = parser.getItems();
      String[] values = new String[items
          .size()];
      for (int i = 0; i < values.length; i++) {
        RSBItem item = (RSBItem) items.get(i);
        values[i] = item.getAttr("_");
      }
      return values;
    } else {
      return new String[] { multiValues };
    }
  }

  /**
   * Counts uses of each name in the caller's table. The first use returns the name unchanged and
   * stores 1; later uses append the incremented count, giving 'Title', 'Title2', 'Title3'.
   */
  protected static String uniqueName(String name, Hashtable names) {
    String uniqueName = name;
    if (names.containsKey(name)) {
      int index = ((Integer) names.get(name)).intValue();
      index++;
      uniqueName += index;
      names.remove(name);
      names.put(name, index);
    } else {
      names.put(name, 1);
    }

    return uniqueName;
  }

  /**
   * Case-insensitive lookup in the context's parameters object; the first match wins. Null comes
   * back when nothing matches or when that object is not a ParameterList.
   */
  protected static Object getParameter(RSBContext context, String parameterName)
      throws RSBException {
    Object rParams = context.getObject("parameters");
    if (rParams != null && rParams instanceof ParameterList) {
      ParameterList params = (ParameterList) rParams;
      Iterator it = params.iterator();
      while (it.hasNext()) {
        Parameter param = (Parameter) it.next();
        if (StringUtils.equalsIgnoreCase(param.getName(), parameterName)) {
          return param.getValue();
        }
      }
    }

    return null;
  }

  // Extract equality condition values from the query statement.
  public static void addFilterAttrs(QueryRequest q, RSBItem item)
      throws RSBException {
    if (q == null)
      return;
    BaseStatement base = q.getStatement();
    if (base != null) {
      addFilterAttr(base.getCriteria(), item);
    }

  }

  /**
   * Recurses through AND nodes only, so an OR branch adds nothing. Each equality between a named
   * expression and a column value becomes an item attribute; Title = 'x' AND ID = '5' sets both
   * Title and ID.
   */
  private static void addFilterAttr(Condition condition, RSBItem item)
      throws RSBException {
    if (condition instanceof ComparisonCondition) {
      ComparisonCondition first = (ComparisonCondition) condition;
      if (first.getState() == ComparisonOperator.EQUAL
          && first.getLeft() instanceof AliasedExpr
          && first.getRight() instanceof ColumnRef) {
        AliasedExpr me = (AliasedExpr) first.getLeft();
        AlgorithmParams lr = ((ColumnRef) first.getRight()).evaluateValue();
        // The value is read as a string, with an empty string as the default.
        String val = lr.getString("");
        item.setAttr(me.getName(), val);
      }
    } else if (condition instanceof CompositeCondition) {
      CompositeCondition cc = (CompositeCondition) condition;
      if (cc.getOperator() == LogicalOperator.And) {
        if (cc.getLeft() instanceof Condition) {
          addFilterAttr((Condition) cc.getLeft(), item);

        }
        if (cc.getRight() instanceof Condition) {
          addFilterAttr((Condition) cc.getRight(), item);
        }

      }
    }
  }
}
